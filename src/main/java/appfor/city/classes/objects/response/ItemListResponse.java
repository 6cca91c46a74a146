/*
 * ResponseObject envelope with data holding a list of Item.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

import java.util.List;

public class ItemListResponse extends ResponseObject {
    public List<Item> data;
}
