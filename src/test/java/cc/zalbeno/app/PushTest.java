/*
 * Follows push start-up: App starts two services, and running the second, GetuiIntentService,
 * gives the app a client id. The same id is stored in the push SDK's preferences, and the id is
 * tagged with channel and version joined by a comma, here official,1.0.0.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.zalbeno.app.application.App;
import cc.zalbeno.app.service.GetuiIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void intentServiceGetsClientIdAndSetsChannelAndVersionTags() {
        App app = App.getInstance();
        // The first started service is the push service checked in LaunchTest, so it is skipped.
        shadowOf(app).getNextStartedService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetuiIntentService.class.getName(), started.getComponent().getClassName());
        assertNull(app.getGCManager().getClientId());

        Robolectric.buildService(GetuiIntentService.class, started).create().startCommand(0, 1);
        String clientId = app.getGCManager().getClientId();
        assertNotNull(clientId);
        SharedPreferences sdk = app.getSharedPreferences("com.igexin.sdk", Context.MODE_PRIVATE);
        assertEquals(clientId, sdk.getString("clientid", null));
        assertEquals("official,1.0.0", sdk.getString("tags:" + clientId, null));
    }
}
