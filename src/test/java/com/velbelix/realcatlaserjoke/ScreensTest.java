/*
 * Drives MainActivity's start screen, mode selection, unlock and rating dialogs, ad counters,
 * sounds and analytics the way a user would, under Robolectric. Each test launches a fresh
 * activity through launch() and moves with tap() or click(). It then checks which fragment is
 * shown by its tag, what was saved in the app's SharedPreferences, and what was logged under the
 * FirebaseAnalytics tag. Private fields are read, and the static UnityAds ready flag is written,
 * by reflection; because that flag is static it outlives a test, so the @After method clears it.
 * GameTest reuses field, launch and tap from here.
 */
package com.velbelix.realcatlaserjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 8 and 11 to 13: the screens and dialogs of MainActivity, driven as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The activity of the current test, set by toSelection or directly by each test.
     */
    MainActivity main;

    static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE, and this is the file the app reads, so a test can seed values
        // before launch and check them afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.APP_PREFERENCES, 0);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so asking for a field declared
        // in a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Only the tests make a rewarded video ready: the stand-in itself never has one. */
    static void videoReady(boolean ready) throws Exception {
        Field field = UnityAds.class.getDeclaredField("ready");
        field.setAccessible(true);
        // The field is static, so no owner object is passed.
        field.set(null, ready);
    }

    static ActivityController<MainActivity> launch(boolean camera) {
        if (camera) {
            // Granting before setup lets onCreate find the permission; without it the activity
            // requests the permission at launch, as the permission tests check.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup runs create, start and resume, and makes the window visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a real down and up at (1,1) so touch listeners run, which performClick would
        // bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs posted work and pending fragment transactions before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    void click(int id) {
        // Only the click listener runs here; touch listeners are skipped.
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Whether the fragment is on screen: one on the back stack can still be found by its tag. */
    boolean shown(String tag) {
        return fragment(tag) != null && fragment(tag).isAdded();
    }

    void toSelection() {
        main = launch(true).get();
        click(R.id.textViewStart);
    }

    @After
    public void noVideo() throws Exception {
        // Keeps a ready video from leaking into later tests.
        videoReady(false);
    }

    @Test
    public void startWithCameraOpensModeSelection() {
        toSelection();
        assertTrue(shown("selected_fragment"));
        assertFalse(shown("start_fragment"));
        // The selection screen was added on top of the start screen, leaving one back stack entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(2, main.countADS);
    }

    @Test
    public void startWithoutCameraAsksAgainUntilGranted() {
        main = launch(false).get();
        ShadowActivity shadow = shadowOf(main);
        // Kept to show that tapping Start makes a new request rather than reusing the one from
        // launch.
        ShadowActivity.PermissionsRequest atLaunch = shadow.getLastRequestedPermission();
        // Empty results, as when the request is cancelled, leave the camera ungranted, so Start
        // asks again instead of moving on.
        main.onRequestPermissionsResult(main.MY_PERMISSIONS_REQUEST_CAMERA, new String[0], new int[0]);
        click(R.id.textViewStart);
        assertFalse(shown("selected_fragment"));
        assertNotSame(atLaunch, shadow.getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(main.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        click(R.id.textViewStart);
        assertTrue(shown("selected_fragment"));
    }

    @Test
    public void moreGamesOpensTheLinkAndLogsIt() {
        main = launch(false).get();
        click(R.id.textViewMoreGames);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.appelsin), intent.getDataString());
        // The app reports the button under select_content with the name button_More_Games.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("select_content") && log.msg.contains("button_More_Games")));
    }

    @Test
    public void selectionShowsSavedLocksAndOkAndBackReturns() {
        // Only mLock3 is saved as unlocked, so lock 4 is hidden while lock 5 still shows; an
        // unsaved mode counts as locked.
        settings().edit().putBoolean("mLock3", false).apply();
        toSelection();
        assertEquals(View.GONE, main.findViewById(R.id.imageViewLock4).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewLock5).getVisibility());

        View ok = main.findViewById(R.id.imageViewOk);
        // Ok stays hidden until an unlocked tile is chosen, then appears with an animation.
        assertEquals(View.GONE, ok.getVisibility());
        tap(main.findViewById(R.id.s4));
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertNotNull(ok.getAnimation());
        assertFalse(shown("dialog_fragment"));

        tap(main.findViewById(R.id.imageViewBack));
        assertTrue(shown("start_fragment"));
        // Back pops the selection screen, leaving the back stack empty.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void lockedTileOpensUnlockDialogThatNoAndBackClose() {
        toSelection();
        tap(main.findViewById(R.id.s1));
        tap(main.findViewById(R.id.s5));
        // Tapping a locked tile after an unlocked one hides Ok again and opens the unlock dialog.
        assertEquals(View.GONE, main.findViewById(R.id.imageViewOk).getVisibility());
        assertTrue(shown("dialog_fragment"));
        click(R.id.textViewNO);
        assertFalse(shown("dialog_fragment"));

        tap(main.findViewById(R.id.s4));
        // Back closes the dialog but stays on the selection screen.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(shown("dialog_fragment"));
        assertTrue(shown("selected_fragment"));
    }

    @Test
    public void unlockWithoutVideoAsksToWait() {
        toSelection();
        tap(main.findViewById(R.id.s4));
        click(R.id.textViewYES);
        assertEquals(main.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        // Read with a default of true, so an unset key counts as locked; nothing was saved here.
        assertTrue(settings().getBoolean("mLock3", true));
        // The dialog stays open so the user can try again.
        assertTrue(shown("dialog_fragment"));
    }

    @Test
    public void unlockWithVideoUnlocksAndSavesTheMode() throws Exception {
        videoReady(true);
        toSelection();
        tap(main.findViewById(R.id.s5));
        click(R.id.textViewYES);
        assertFalse(shown("dialog_fragment"));
        // The video unlocks only the tapped mode: mLock4 for s5, while mLock3 keeps its default.
        assertFalse(settings().getBoolean("mLock4", true));
        assertTrue(settings().getBoolean("mLock3", true));

        tap(main.findViewById(R.id.s5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewOk).getVisibility());
    }

    @Test
    public void okStartsTheTappedModeAndEveryFifthStartAsksForARating() throws Exception {
        // Seeded at 4, so this start raises the count to 5, which brings up the rating dialog.
        settings().edit().putInt("mCountShowRaiting", 4).apply();
        toSelection();
        tap(main.findViewById(R.id.s3));
        tap(main.findViewById(R.id.imageViewOk));
        // The third tile gives mode 2.
        assertEquals(2, field(fragment("game_Fragment"), "mMode"));
        assertEquals(5, settings().getInt("mCountShowRaiting", 0));
        assertTrue(shown("dialog_RaitingFragment"));
    }

    @Test
    public void ratingChoices() {
        int[] choices = {R.id.textViewREMIND, R.id.textViewNO, R.id.textViewYES};
        // REMIND leaves the count at 5 so the dialog can come again; NO and YES write -1.
        int[] counts = {5, -1, -1};
        for (int i = 0; i < choices.length; i++) {
            settings().edit().putInt("mCountShowRaiting", 4).apply();
            // Each round relaunches with the counter seeded at 4 again, so every choice starts
            // from the same state.
            toSelection();
            tap(main.findViewById(R.id.s1));
            tap(main.findViewById(R.id.imageViewOk));
            click(choices[i]);
            assertFalse(shown("dialog_RaitingFragment"));
            assertEquals(counts[i], settings().getInt("mCountShowRaiting", 0));
        }
        // YES, the last choice, opens the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.velbelix.realcatlaserjoke",
                shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // With the count at -1, none of five more starts brings the dialog back, and the count
        // stays -1.
        for (int i = 0; i < 5; i++) {
            tap(main.findViewById(R.id.s1));
            tap(main.findViewById(R.id.imageViewOk));
            assertFalse(shown("dialog_RaitingFragment"));
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(-1, settings().getInt("mCountShowRaiting", 0));
    }

    @Test
    public void adTurnsComeEverySecondCallAndBackCountsOne() {
        toSelection();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown("start_fragment"));
        assertEquals(2, main.ads);
        // Back from the selection screen takes countADS from 2 to 1, while ads stays at 2.
        assertEquals(1, main.countADS);

        main.showADS();
        // The first showADS leaves ads at 2 and the second raises it to 3, with countADS
        // untouched; two showGoogleADS calls then take countADS from 1 to 3.
        assertEquals(2, main.ads);
        main.showADS();
        assertEquals(3, main.ads);
        assertEquals(1, main.countADS);
        main.showGoogleADS();
        main.showGoogleADS();
        assertEquals(3, main.countADS);
    }

    @Test
    public void buttonsPlayTheHitSound() {
        main = launch(false).get();
        // Nothing is played at launch; the Start click plays hit even without the camera
        // permission.
        assertFalse(shadowOf(main.soundPool).wasResourcePlayed(R.raw.hit));
        click(R.id.textViewStart);
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.hit));
    }

    @Test
    public void screensReportTheirNamesAndStopLogsTheLast() throws Exception {
        ActivityController<MainActivity> controller = launch(true);
        main = controller.get();
        assertEquals("StartScreen", field(main, "page"));
        click(R.id.textViewStart);
        assertEquals("SelectScreen", field(main, "page"));
        // Stopping logs exit_app, with the last page name as screen_name.
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event exit_app Bundle[{screen_name=SelectScreen}]")));
    }
}
