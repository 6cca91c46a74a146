/*
 * ResponseObject envelope whose data field carries a Contact.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Contact;

public class ContactResponse extends ResponseObject {
    public Contact data;
}
