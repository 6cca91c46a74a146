/*
 * ResponseObject envelope with data holding a list of Weather days.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Weather;

import java.util.List;

public class WeatherListResponse extends ResponseObject {
    public List<Weather> data;
}
