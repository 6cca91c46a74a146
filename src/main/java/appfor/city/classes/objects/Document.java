package appfor.city.classes.objects;

/**
 * A file attached to an item; this version lists only how many an item has (Item.file_count).
 */
public class Document {
}
