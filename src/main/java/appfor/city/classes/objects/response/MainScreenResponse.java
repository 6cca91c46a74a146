/*
 * ResponseObject envelope whose data is a MainScreen: three Item lists, top, events and news, each
 * initialised to an empty ArrayList.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

import java.util.ArrayList;
import java.util.List;

public class MainScreenResponse extends ResponseObject {
    public MainScreen data;

    /**
     * The home screen's sections.
     */
    public static class MainScreen {
        public List<Item> top = new ArrayList<>();
        public List<Item> events = new ArrayList<>();
        public List<Item> news = new ArrayList<>();
    }
}
