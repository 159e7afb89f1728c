/*
 * String event names, used as values in EventHandler annotations.
 */
package cc.zalbeno.app.constant;

public class Event {

    public static final String LOGIN  = "login";
    public static final String LOGOUT = "logout";
    public static final String CUSTOM = "custom";

}
