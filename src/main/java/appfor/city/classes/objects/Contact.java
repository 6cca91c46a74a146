/*
 * Contact data with text fields and an AdvancedContact list; the constructor starts every string
 * empty and the list new, so a fresh object has no nulls.
 */
package appfor.city.classes.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal's contact card.
 */
public class Contact {
    public String address;
    public String phone;
    public String email;
    public String note;
    public List<AdvancedContact> advanced;

    public Contact() {
        this.address = "";
        this.phone = "";
        this.email = "";
        this.note = "";
        this.advanced = new ArrayList<>();
    }
}
