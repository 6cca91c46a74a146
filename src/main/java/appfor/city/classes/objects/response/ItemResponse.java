/*
 * ResponseObject envelope with data holding a single Item.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

public class ItemResponse extends ResponseObject {
    public Item data;
}
