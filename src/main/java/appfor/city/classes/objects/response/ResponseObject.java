package appfor.city.classes.objects.response;

/**
 * The envelope of every API answer: whether it succeeded and, when not, the error text.
 */
public class ResponseObject {
    public boolean result;
    public String error;
}
