/*
 * Makes a java.net.HttpCookie, which is not Serializable, usable with Java serialization.
 * writeObject writes the cookie's attributes one by one, and readObject rebuilds a fresh
 * HttpCookie from them in the same order. Both cookie fields are transient, so default
 * serialization skips them. getCookie returns the constructed cookie or, after deserialization,
 * the rebuilt one.
 */
package appfor.city.classes.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {

    /**
     * Must stay unchanged, or streams stored earlier fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = 6374381323722046732L;
    /**
     * Deserialization runs no constructor, so this transient final field stays null in a read
     * instance, and the rebuilt cookie has to go into clientCookie.
     */
    private transient final HttpCookie cookie;
    private transient HttpCookie clientCookie;

    public SerializableHttpCookie(HttpCookie cookie)
    {
        this.cookie = cookie;
    }

    public HttpCookie getCookie()
    {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null)
        {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // A deserialized instance holds its cookie in clientCookie.
        HttpCookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Reads must follow exactly the order writeObject used; moving any one of them shifts
        // every later field.
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // The HttpCookie constructor throws IllegalArgumentException for an illegal or reserved
        // name, so a corrupt stream can fail here.
        clientCookie = new HttpCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setCommentURL((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setMaxAge(in.readLong());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setPortlist((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
        clientCookie.setDiscard(in.readBoolean());
    }
}
