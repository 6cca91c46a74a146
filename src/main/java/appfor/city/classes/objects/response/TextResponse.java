/*
 * ResponseObject envelope whose data is a plain string.
 */
package appfor.city.classes.objects.response;

public class TextResponse extends ResponseObject {
    public String data;
}
