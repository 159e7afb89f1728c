/*
 * Covers MainActivity's screen helpers, the TitleBar view and annotation-driven event dispatch.
 * Status bar and loading overlay are checked through window flags, the status-bar colour and the
 * number of views the shadow window manager holds. TitleBar is built once from a hand-made
 * attribute set and once from code, then its click areas are fired. Subscriber supplies
 * EventHandler methods to an EventReceiver, including one whose parameter count is not supported.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zalbeno.app.activity.MainActivity;
import cc.zalbeno.app.annotation.EventHandler;
import cc.zalbeno.app.application.App;
import cc.zalbeno.app.custom.EventReceiver;
import cc.zalbeno.app.ui.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    private static int windowViews(MainActivity activity) {
        // Counts views added directly to the window manager, which is where the loading overlay is
        // added rather than into the layout.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews().size();
    }

    @Test
    public void statusBarAndLoadingOverlay() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.setStatusBarVisible(false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.setStatusBarVisible(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A known colour is set first so the test can see that switching transparency off restores
        // that earlier colour.
        activity.getWindow().setStatusBarColor(0xFF123456);
        activity.setStatusBarTransparent(true);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        activity.setStatusBarTransparent(false);
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());

        int views = windowViews(activity);
        activity.showLoading();
        // A second showLoading while already loading adds nothing, so the count rises by one and a
        // single hideLoading removes the overlay.
        activity.showLoading();
        assertTrue(activity.isLoading());
        assertEquals(views + 1, windowViews(activity));
        activity.hideLoading();
        assertFalse(activity.isLoading());
        assertEquals(views, windowViews(activity));
    }

    @Test
    public void titleBarFromXmlAttributes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Attributes are given as strings the way XML would supply them, including a drawable
        // reference for the navigation icon.
        TitleBar bar = new TitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "Home")
                .addAttribute(R.attr.back_show, "true")
                .addAttribute(R.attr.back_text, "Back")
                .addAttribute(R.attr.nav_show, "true")
                .addAttribute(R.attr.nav_text, "Nav")
                .addAttribute(R.attr.nav_icon, "@drawable/ic_action")
                .addAttribute(R.attr.action_text, "More")
                .build());
        assertEquals("Home", ((TextView) bar.findViewById(R.id.txtTitle)).getText().toString());
        TitleBar plain = new TitleBar(activity);
        plain.setTitle("Plain");
        assertEquals("Plain", ((TextView) plain.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Back", ((TextView) bar.findViewById(R.id.txtBack)).getText().toString());
        assertEquals("Nav", ((TextView) bar.findViewById(R.id.txtNav)).getText().toString());
        assertNotNull(((ImageView) bar.findViewById(R.id.imgNav)).getDrawable());
        assertEquals("More", ((TextView) bar.findViewById(R.id.txtAction)).getText().toString());
        // Setting action_text alone leaves the action area hidden.
        assertEquals(View.GONE, bar.findViewById(R.id.layoutAction).getVisibility());

        View[] clicked = new View[2];
        bar.setOnActionClickListener(v -> clicked[0] = v);
        bar.setOnNavClickListener(v -> clicked[1] = v);
        bar.findViewById(R.id.layoutAction).performClick();
        bar.findViewById(R.id.layoutNav).performClick();
        assertSame(bar.findViewById(R.id.layoutAction), clicked[0]);
        assertSame(bar.findViewById(R.id.layoutNav), clicked[1]);

        boolean[] back = new boolean[1];
        // A back listener replaces the default behaviour; after it is cleared with null, a back
        // click finishes the hosting activity.
        bar.setOnBackClickListener(() -> back[0] = true);
        bar.findViewById(R.id.layoutBack).performClick();
        assertTrue(back[0] && !activity.isFinishing());
        bar.setOnBackClickListener(null);
        bar.findViewById(R.id.layoutBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The three handlers take zero, one and two parameters; the one-parameter method is bound to
     * two actions and receives the intent's data extra.
     */
    public static class Subscriber {
        int none;
        Object data;

        @EventHandler("custom")
        public void noArgs() { none++; }

        @EventHandler({"login", "custom"})
        public void oneArg(String data) { this.data = data; }

        @EventHandler("custom")
        public void twoArgs(String a, String b) { }
    }

    @Test
    public void eventHandlersTakeNoneOrOneParameter() {
        Subscriber subscriber = new Subscriber();
        EventReceiver receiver = new EventReceiver(subscriber);
        // A custom broadcast reaches every method bound to custom: noArgs counts, oneArg receives
        // d, and twoArgs cannot be called, which is reported in a toast naming the method.
        receiver.onReceive(null, new Intent("custom").putExtra("data", "d"));
        assertEquals(1, subscriber.none);
        assertEquals("d", subscriber.data);
        assertEquals("twoArgs: wrong number of arguments", ShadowToast.getTextOfLatestToast());
        // logout matches no handler, so data keeps its earlier value.
        receiver.onReceive(null, new Intent("logout").putExtra("data", "x"));
        assertEquals("d", subscriber.data);
        // Registering and then unregistering the subscriber through the EventManager ends with a
        // toast naming it as an invalid subscriber.
        App.getInstance().getEventManager().register(subscriber);
        App.getInstance().getEventManager().unregister(subscriber);
        assertEquals("invalid subscriber: " + Subscriber.class.getName(), ShadowToast.getTextOfLatestToast());
    }
}
