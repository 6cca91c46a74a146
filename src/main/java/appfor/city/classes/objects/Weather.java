/*
 * One forecast day's text fields; the constructor sets all five to empty so a fresh object holds
 * no nulls.
 */
package appfor.city.classes.objects;

/**
 * One day of the forecast.
 */
public class Weather {
    public String icon;
    public String day_name;
    public String date_format;
    public String description;
    public String temperature;

    public Weather() {
        this.icon = "";
        this.day_name = "";
        this.date_format = "";
        this.description = "";
        this.temperature = "";
    }
}
