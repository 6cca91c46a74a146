package appfor.city.classes.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps its cookies in the app's preferences, so that they outlive a restart.
 * Cookies are kept per host; each is written through SerializableHttpCookie, after the time it
 * expires, since a restored cookie counts its max age from its restoring. Expired cookies are
 * dropped when they are read.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "cookies";

    private final SharedPreferences prefs;
    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            int split = entry.getKey().indexOf('|');
            HttpCookie cookie = decode((String) entry.getValue());
            if (split > 0 && cookie != null) {
                hostCookies(entry.getKey().substring(0, split)).put(entry.getKey().substring(split + 1), cookie);
            } else {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie.hasExpired()) {
            remove(uri, cookie);
        } else {
            String key = key(cookie);
            hostCookies(uri.getHost()).put(key, cookie);
            prefs.edit().putString(uri.getHost() + "|" + key, encode(cookie)).apply();
        }
    }

    /**
     * The live cookies that uri's host set, and those whose domain matches that host.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        for (String host : new ArrayList<>(cookies.keySet())) {
            for (HttpCookie cookie : live(host)) {
                if (host.equals(uri.getHost()) || (cookie.getDomain() != null && HttpCookie.domainMatches(cookie.getDomain(), uri.getHost()))) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (String host : new ArrayList<>(cookies.keySet())) result.addAll(live(host));
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) result.add(URI.create("http://" + host));
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = key(cookie);
        prefs.edit().remove(uri.getHost() + "|" + key).apply();
        return hostCookies(uri.getHost()).remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        prefs.edit().clear().apply();
        return had;
    }

    /** A cookie's name, domain and path: what tells one stored cookie from another. */
    private static String key(HttpCookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
    }

    private Map<String, HttpCookie> hostCookies(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    /**
     * The host's cookies that have not expired; the expired ones leave the store.
     */
    private List<HttpCookie> live(String host) {
        List<HttpCookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, HttpCookie> map = hostCookies(host);
        for (String key : new ArrayList<>(map.keySet())) {
            if (map.get(key).hasExpired()) {
                map.remove(key);
                editor.remove(host + "|" + key);
            } else {
                result.add(map.get(key));
            }
        }
        editor.apply();
        return result;
    }

    /**
     * "expiry|cookie": the time it expires in milliseconds (-1 when it lasts the session), and
     * the serialized cookie in Base64.
     */
    private static String encode(HttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableHttpCookie(cookie));
        } catch (IOException e) {
            return null;
        }
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        return expiry + "|" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The stored cookie with the max age it has left, or null when it has expired.
     */
    private static HttpCookie decode(String text) {
        int split = text.indexOf('|');
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text.substring(split + 1), Base64.NO_WRAP)))) {
            HttpCookie cookie = ((SerializableHttpCookie) in.readObject()).getCookie();
            long expiry = Long.parseLong(text.substring(0, split));
            long left = expiry - System.currentTimeMillis();
            if (expiry < 0) return cookie;
            if (left <= 0) return null;
            cookie.setMaxAge((left + 999) / 1000);
            return cookie;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }
}
