/*
 * ResponseObject envelope with data holding a Notification.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Notification;

public class NotificationResponse extends ResponseObject {
    public Notification data;
}
