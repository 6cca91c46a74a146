package appfor.city.classes.objects;

/**
 * Notification settings sent to and read from notification/settings; no screen of this version
 * edits them.
 */
public class Notification {
}
