package cc.zalbeno.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String app = "getui.permission.GetuiService.cc.zalbeno.app";
    }
}
