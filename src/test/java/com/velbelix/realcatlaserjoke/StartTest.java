/*
 * Checks the hand-off from the splash: the splash runs fullscreen, starts MainActivity after five
 * seconds and finishes. The MainActivity built from that intent shows the animated start screen
 * and the banner view, and requests the camera permission.
 */
package com.velbelix.realcatlaserjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 and 2: the splash screen hands on to the main screen, which shows the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensStartScreenAfterFiveSecondsWithoutAnAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // At 4900 ms nothing has started yet; the next 100 ms reaches 5000 ms, and the splash
        // starts MainActivity.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes, so back does not return to it.
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, as the system would start it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        TextView start = main.findViewById(R.id.textViewStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertNotNull(start.getAnimation());
        assertEquals(main.getString(R.string.more_games),
                ((TextView) main.findViewById(R.id.textViewMoreGames)).getText().toString());
        assertNotNull(main.findViewById(R.id.adView));
        // No camera permission was granted, so the activity asks for it at launch.
        assertEquals(android.Manifest.permission.CAMERA,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Recreated, as after a restore: the restored start screen is the only one.
        assertEquals(1, ((ViewGroup) controller.recreate().get().findViewById(R.id.layout)).getChildCount());
    }
}
