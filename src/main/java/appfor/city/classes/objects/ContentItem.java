package appfor.city.classes.objects;

/**
 * An entry of the partner's content menu; this version shows none.
 */
public class ContentItem {
}
