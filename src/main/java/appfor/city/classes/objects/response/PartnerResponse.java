/*
 * ResponseObject envelope with data holding a Partner.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Partner;

public class PartnerResponse extends ResponseObject {
    public Partner data;
}
