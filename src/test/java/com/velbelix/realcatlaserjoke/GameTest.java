/*
 * Drives the game screen of MainActivity under Robolectric with native graphics, so bitmaps are
 * really drawn and pixels can be compared. startGame walks from launch through Start, a mode tile
 * and Ok, telling the system first whether the device has a camera flash. It keeps the controller
 * and the GameFragment in fields that the tests and camera() read. The On button is toggled with
 * real touch events, and the camera's state is read from the fragment's private camera field
 * through Robolectric's camera shadow. The sprite test draws frame after frame into an oversized
 * bitmap and follows the view's private step counter to check the path, the timing and the wrap.
 */
package com.velbelix.realcatlaserjoke;

import static com.velbelix.realcatlaserjoke.ScreensTest.field;
import static com.velbelix.realcatlaserjoke.ScreensTest.launch;
import static com.velbelix.realcatlaserjoke.ScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 9 and 10: the game screen's On button, camera and torch, and the laser sprite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Kept so tests can pause and resume the activity after startGame has run.
     */
    ActivityController<MainActivity> controller;
    /**
     * The fragment found by the tag "game_Fragment", whose private camera field camera() reads.
     */
    GameFragment game;

    /** From the app's start: Start, the tile of the mode, Ok. */
    void startGame(int tile, boolean flash) throws Exception {
        // Set before launch so the app sees at start-up whether there is a flash; the torch test
        // relies on passing false here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Grants the camera permission first, so Start goes on to the mode selection instead of
        // asking for it again.
        controller = launch(true);
        MainActivity main = controller.get();
        main.findViewById(R.id.textViewStart).performClick();
        // performClick does not run the fragment transaction; idling the looper puts the selection
        // screen in place before its tiles are looked up.
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(tile));
        tap(main.findViewById(R.id.imageViewOk));
        game = (GameFragment) main.getSupportFragmentManager().findFragmentByTag("game_Fragment");
        // Robolectric keeps a camera's parameters from one open to the next, and from test to test.
        camera().getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    Camera camera() throws Exception {
        // Null while the camera is released, as after a pause.
        return (Camera) field(game, "camera");
    }

    @Test
    public void onButtonTogglesPreviewTorchSpriteAndSound() throws Exception {
        startGame(R.id.s2, true);
        MainActivity main = controller.get();
        TextView on = main.findViewById(R.id.textViewOn);
        View preview = main.findViewById(R.id.surfaceView);
        ViewGroup layoutGame = main.findViewById(R.id.layoutGame);
        assertEquals("GameScreen", field(main, "page"));

        long now = SystemClock.uptimeMillis();
        // A real touch sequence is needed because the button's scaling happens on down and up,
        // which performClick would skip: down grows it to 1.1, and up returns it to 1 and toggles
        // the game on.
        on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1.1f, on.getScaleX(), 0.001f);
        on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, on.getScaleX(), 0.001f);
        assertEquals(main.getString(R.string.stop), on.getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(layoutGame.getChildAt(0) instanceof AnimationPathView);
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.holo));

        // A second tap turns the game off, so the text, preview, torch and sprite all go back.
        tap(on);
        assertEquals(main.getString(R.string.new_game), on.getText().toString());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(0, layoutGame.getChildCount());
    }

    @Test
    public void cameraIsReleasedOnPauseAndReopenedWithTheTorchWhenOn() throws Exception {
        startGame(R.id.s1, true);
        Camera first = camera();
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        // Pausing releases the camera and also clears the field, not just the preview.
        assertNull(camera());
        controller.resume();
        // Resuming with the game off opens no camera.
        assertNull(camera());
        // The surface comes back with the game off and no camera.
        game.surfaceCreated(((SurfaceView) controller.get().findViewById(R.id.surfaceView)).getHolder());

        tap(controller.get().findViewById(R.id.textViewOn));
        Camera on = camera();
        controller.pause();
        assertTrue(shadowOf(on).isReleased());
        // Since parameters survive a reopen, forcing the flash off here makes the torch check
        // below prove that resuming turned the torch on again rather than inheriting it.
        on.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        controller.resume();
        assertNotSame(on, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    @Test
    public void torchStaysOffWithoutAFlash() throws Exception {
        startGame(R.id.s1, false);
        tap(controller.get().findViewById(R.id.textViewOn));
        assertTrue(shadowOf(camera()).isPreviewing());
        // Without FEATURE_CAMERA_FLASH the preview still runs, but the torch mode is not set.
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera().getParameters().getFlashMode()));
    }

    @Test
    public void spriteOfTheModeMovesOneStepAFrameAlongAClosedPathAndWraps() throws Exception {
        startGame(R.id.s5, true);
        tap(controller.get().findViewById(R.id.textViewOn));
        AnimationPathView view = (AnimationPathView) ((ViewGroup) controller.get()
                .findViewById(R.id.layoutGame)).getChildAt(0);
        Bitmap sprite = (Bitmap) field(view, "bmSprite");
        // The sprite is a square bitmap at the size of the mouse integer resource, with a magenta
        // centre.
        int size = view.getResources().getInteger(R.integer.mouse);
        assertEquals(size, sprite.getWidth());
        assertEquals(size, sprite.getHeight());
        assertEquals(Color.MAGENTA, sprite.getPixel(size / 2, size / 2));

        @SuppressWarnings("unchecked")
        List<PointF> points = (List<PointF>) field(view, "aPoints");
        // There are 101 entries, and the last is the same object as the first, so the path closes
        // after 100 positions.
        assertEquals(101, points.size());
        assertSame(points.get(0), points.get(100));
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        for (PointF point : points) {
            // Every point keeps half a sprite from each edge, so the unturned sprite stays inside
            // the display.
            assertTrue(point.x >= size / 2 && point.x < width - size / 2);
            assertTrue(point.y >= size / 2 && point.y < height - size / 2);
        }

        // The turned sprite reaches past the screen's edge, so the frame has room beyond it.
        int pad = 2 * size;
        Bitmap frame = Bitmap.createBitmap(width + 2 * pad, height + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // Shifts the origin so the view's (0,0) lands pad pixels inside the frame on each axis.
        canvas.translate(pad, pad);
        int steps = (int) field(view, "iMaxAnimationStep");
        assertEquals(0, field(view, "iCurStep"));
        long now = SystemClock.uptimeMillis();
        Bitmap first = drawn(view, canvas, frame);
        assertEquals(1, field(view, "iCurStep"));
        // Drawing does not advance the clock, so the view must schedule its next frame rather than
        // sleep.
        assertEquals("the UI thread is not held", now, SystemClock.uptimeMillis());
        assertEquals("the next step is asked for 50 ms later", now + 50,
                ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis());
        // The frame drawn at step 1 differs from the one at step 0, so the sprite moved; this draw
        // also leaves iCurStep at 2.
        assertFalse(first.sameAs(drawn(view, canvas, frame)));
        assertFalse(first.sameAs(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig())));
        // From iCurStep 2, these steps-1 draws leave it at steps+1; for example, with steps at
        // 100, 2 + 99 gives 101.
        for (int step = 2; step <= steps; step++) {
            view.draw(canvas);
        }
        assertEquals(steps + 1, field(view, "iCurStep"));
        // Drawing at steps+1 resets the counter to 0 and paints nothing, as the blank comparison
        // shows.
        Bitmap wrap = drawn(view, canvas, frame);
        assertEquals(0, field(view, "iCurStep"));
        assertTrue(wrap.sameAs(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig())));
        // After the wrap, step 0 repeats the very first frame.
        assertTrue(first.sameAs(drawn(view, canvas, frame)));
    }

    /** One frame of the view alone, as a copy. */
    static Bitmap drawn(View view, Canvas canvas, Bitmap frame) {
        // Clearing first keeps the previous frame's sprite out of this one.
        frame.eraseColor(Color.TRANSPARENT);
        view.draw(canvas);
        // Copied because the next call reuses frame.
        return frame.copy(frame.getConfig(), false);
    }
}
