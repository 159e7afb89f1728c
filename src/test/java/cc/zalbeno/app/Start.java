package cc.zalbeno.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

/**
 * The app's start in its host: Robolectric makes App from the manifest, then this launches the
 * activity that the manifest names MAIN/LAUNCHER and prints what its screen shows.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView web = (WebView) ((XWalkView) activity.findViewById(R.id.xWalkView)).getChildAt(0);
        System.out.println("launched: " + launcher.getName());
        System.out.println("loaded url: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("user agent: " + web.getSettings().getUserAgentString());
        System.out.println("title bar shows: " + (activity.findViewById(R.id.titleBar).getVisibility() == View.VISIBLE));
    }
}
