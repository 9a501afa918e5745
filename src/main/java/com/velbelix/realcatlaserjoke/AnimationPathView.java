/*
 * Moves a scaled sprite along a smooth random curve across the screen, one step per frame. The
 * constructor decodes the sprite for the given mode and picks random points. It joins them into a
 * path and splits its length into equal steps. onDraw reads iCurStep to place and turn the sprite,
 * then advances the step and schedules the next frame.
 */
package com.velbelix.realcatlaserjoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimationPathView extends View {

    /**
     * Decoded and scaled for each view from its mode.
     */
    private Bitmap bmSprite;
    private static Rect rDest;
    /**
     * Static, so all instances share it: the number of equal steps per lap; at 50 ms a frame, a
     * larger value slows the sprite.
     */
    private static int iMaxAnimationStep = 1000;//For SPEED

    private List<PointF> aPoints;
    private int iCurStep;
    private Path ptCurve;
    private PathMeasure pm;
    private float fSegmentLen;

    Random random = new Random(System.currentTimeMillis());

    public AnimationPathView(Context context, int mode) {
        super(context);

        iCurStep = 0;
        aPoints = new ArrayList<>();

        ptCurve = new Path();

        if (bmSprite == null) {

            switch (mode) {
                case 0:
                    bmSprite = BitmapFactory.decodeResource(getResources(), R.drawable.light1);
                    break;
                case 1:
                    bmSprite = BitmapFactory.decodeResource(getResources(), R.drawable.light2);

                    break;

                case 2:
                    bmSprite = BitmapFactory.decodeResource(getResources(), R.drawable.light3);

                    break;
                case 3:
                    bmSprite = BitmapFactory.decodeResource(getResources(), R.drawable.light4);
                    break;
                case 4:
                    bmSprite = BitmapFactory.decodeResource(getResources(), R.drawable.light5);
                    break;
            }
            bmSprite = Bitmap.createScaledBitmap(bmSprite, getResources().getInteger(R.integer.mouse), getResources().getInteger(R.integer.mouse), false);

        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Adds 100 random points, each kept half a sprite inside the display so the centred sprite
        // stays on screen; e.g. width 1080 with a 100 px sprite gives x from 50 to 1029. The
        // display must be larger than the sprite, since nextInt needs a positive bound.
        for (int i = 100; i > 0; i--) {
            aPoints.add(new PointF(random.nextInt(display.getWidth() - bmSprite.getWidth()) + bmSprite.getWidth() / 2, random.nextInt(display.getHeight() - bmSprite.getHeight()) + bmSprite.getHeight() / 2));

        }

        // Repeats the first point so the last segment bends back toward the start.
        aPoints.add(aPoints.get(0));

        PointF pfBegin = aPoints.get(0);
        ptCurve.moveTo(pfBegin.x, pfBegin.y);

        for (int iAP = 0; iAP < aPoints.size() - 1; iAP++) {
            PointF ptC = aPoints.get(iAP);
            PointF ptCn = aPoints.get(iAP + 1);

            // Each point is a control point and each curve ends halfway to the next point, so
            // consecutive quads meet at midpoints and the path has no sharp corners.
            ptCurve.quadTo(ptC.x, ptC.y, (ptC.x + ptCn.x) / 2.0f, (ptC.y + ptCn.y) / 2.0f);
        }

        pm = new PathMeasure(ptCurve, false);
        // Steps 0 through 1000 each advance this distance, so step 1000 lands at the path's end.
        fSegmentLen = pm.getLength() / iMaxAnimationStep;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix mxTransform = new Matrix();
        if (iCurStep <= iMaxAnimationStep) {
            pm.getMatrix(fSegmentLen * iCurStep, mxTransform, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            // getMatrix puts the origin on the path point, turned along the tangent; shifting by
            // half the sprite centres it there.
            mxTransform.preTranslate(-bmSprite.getWidth() / 2, -bmSprite.getHeight() / 2);
            canvas.drawBitmap(bmSprite, mxTransform, null);
            // The next step is drawn 50 ms later; a lap of 1001 drawn steps takes at least about 50 s.
            iCurStep++;
            postInvalidateDelayed(50);//For SPEED
        } else {
            // Past the last step this frame draws nothing and restarts at step 0 at once.
            iCurStep = 0;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = false;
        // Only a press is consumed; its forced redraw draws and advances one step ahead of the
        // timed frame.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            invalidate();
            retValue = true;
        }
        return retValue;
    }
}
