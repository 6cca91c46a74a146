package appfor.city.classes.objects;

/**
 * One image of an item's gallery.
 */
public class Gallery {
    public int id;
    public String large;

    public Gallery() {
        this.id = 0;
        this.large = "";
    }
}
