package appfor.city.classes.objects;

/**
 * The partner's TV module settings; this version has no TV screen.
 */
public class Tv {
}
