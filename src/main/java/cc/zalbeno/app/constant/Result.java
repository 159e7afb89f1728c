/*
 * Integer result codes for success, failure, connection state and a captcha error.
 */
package cc.zalbeno.app.constant;

public class Result {

    public static final int SUCCESS = 1;
    public static final int FAIL    = -1;

    public static final int CONNECT = 10;
    public static final int DISCONNECT = 11;

    public static final int ERROR_CAPTCHA = -201;

}
