/*
 * Holds seven text strings: two add descriptions, one add label and four status labels numbered 0
 * to 3, all defaulting to empty strings.
 */
package appfor.city.classes.objects;

public class Texts {
    public String prefix_motion_t_add_desc_1;
    public String prefix_motion_t_add_desc_2;
    public String prefix_motion_t_add;
    public String prefix_motion_t_status_0;
    public String prefix_motion_t_status_1;
    public String prefix_motion_t_status_2;
    public String prefix_motion_t_status_3;

    public Texts() {
        this.prefix_motion_t_add_desc_1 = "";
        this.prefix_motion_t_add_desc_2 ="";
        this.prefix_motion_t_add = "";
        this.prefix_motion_t_status_0 = "";
        this.prefix_motion_t_status_1 = "";
        this.prefix_motion_t_status_2 = "";
        this.prefix_motion_t_status_3 = "";
    }
}
