package cc.zalbeno.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String app = "getui.permission.GetuiService.cc.zalbeno.app";
        // Held only by apps signed like this one, so the app's events stay inside it.
        public static final String EVENT = "cc.zalbeno.app.permission.EVENT";
    }
}
