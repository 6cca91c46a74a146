/*
 * Plain data holder for one extra contact entry on the contact screen; every field starts as an
 * empty string, never null.
 */
package appfor.city.classes.objects;

public class AdvancedContact {
    public String name;
    public String phone;
    public String landline;
    public String email;
    public String body;
    public String info;
    public String image;

    public AdvancedContact() {
        this.name = "";
        this.phone = "";
        this.landline = "";
        this.email = "";
        this.body = "";
        this.info = "";
        this.image = "";
    }
}
