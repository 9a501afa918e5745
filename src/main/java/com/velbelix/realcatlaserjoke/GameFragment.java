/*
 * Runs the game screen: a rear-camera preview, the flash torch and an AnimationPathView, switched
 * together by touching textViewOn. onCreateView logs the screen and opens the camera, and
 * surfaceCreated starts the preview on it. turnOnOff flips isOn, which decides whether the preview
 * shows, the torch is lit and the animation view sits in layoutGame. onPause releases the camera
 * and sets it to null. onResume reopens it and relights the torch only while isOn is true.
 */
package com.velbelix.realcatlaserjoke;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

public class GameFragment extends Fragment implements SurfaceHolder.Callback, View.OnTouchListener, Camera.PreviewCallback
{

    /**
     * Null whenever the camera is released or could not be opened; the lifecycle and surface
     * callbacks test this.
     */
    private Camera camera;
    private SurfaceView preview;

    private SurfaceHolder surfaceHolder;
    private TextView textViewOn;

    RelativeLayout layoutGame;
    private AnimationPathView animationPathView;
    /**
     * True while the game runs; onResume uses it to decide whether to reopen the camera.
     */
    private boolean isOn = false;

    /**
     * Must be set through setMode before onCreateView, which passes it to AnimationPathView; left
     * at 0 it picks the first sprite.
     */
    private int mMode;

    private FirebaseAnalytics mFirebaseAnalytics;

    public GameFragment() {  }

    public void setMode(int mode){ mMode = mode; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game,container,false);

        //FireBase analytics setup
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GameScreen", null);
        // Host activity must implement OnSelectedButtonListener or this cast throws.
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener)getActivity();
        onSelectedButtonListener.onAnalytics("GameScreen");

        textViewOn = view.findViewById(R.id.textViewOn);
        textViewOn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        layoutGame = view.findViewById(R.id.layoutGame);

        textViewOn.setOnTouchListener(this);

        preview = view.findViewById(R.id.surfaceView);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        // Camera.open() gives the first back-facing camera, or null on a device without one.
        camera = Camera.open();

        // Built once per view creation and reused across toggles; removing and re-adding it keeps
        // its path and current step.
        animationPathView = new AnimationPathView(getContext(),mMode);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview callback is cleared before stopping and releasing. Nulling the field tells
        // onResume and surfaceCreated that no camera is held.
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // While the game is off, the camera stays closed after a resume until turnOnOff opens it.
        if( camera == null && isOn) {
            refreshCamera();
            flashLightOn();
        }
    }

    public void refreshCamera() {

        // Any held camera is released first, because opening it again while held fails.
        if( camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        try{
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void flashLightOn() {

        try {
            // On devices without a flash nothing changes. A null camera ends in the catch block
            // with a short toast.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Toast.makeText(getContext(),"Exception flashLightOn()",Toast.LENGTH_SHORT).show();
        }
    }
    public void flashLightOff() {

        try {

            // Same guard as flashLightOn: no flash means no change; a failure, including a null
            // camera, shows a toast.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Toast.makeText(getContext(),"Exception flashLightOff()",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // No camera while the game is off after a pause, or on a device without a back camera;
        // turnOnOff opens it then.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            // Every preview frame now goes to onPreviewFrame, which ignores it.
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Turns the preview 90 degrees, to match a portrait screen.
        camera.setDisplayOrientation(90);

        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }


    public void turnOnOff(){

        // Switching off keeps the camera open, hides the preview, turns the torch off and detaches
        // the animation.
        if (isOn) {
            isOn = false;
            textViewOn.setText(R.string.new_game);
            preview.setVisibility(SurfaceView.INVISIBLE);
            flashLightOff();
            layoutGame.removeView(animationPathView);
        } else {

            // Logs a select_content analytics event for the start button before the game starts.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_hologram");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            isOn = true;
            OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener)getActivity();
            // Tells the host activity the game started, with code 1.
            onSelectedButtonListener.onGameFragment(1);

            textViewOn.setText(R.string.stop);

            preview.setVisibility(SurfaceView.VISIBLE);

            // The camera is reopened each time the game starts, so the torch is set on a freshly
            // opened camera.
            refreshCamera();
            flashLightOn();

            // Added only here and removed only when switching off, so it is never added while it
            // already has a parent.
            layoutGame.addView(animationPathView);
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Masking drops the pointer-index bits, so the cases match whichever finger acts.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.textViewOn:
                        textViewOn.setScaleX(1);
                        textViewOn.setScaleY(1);
                        turnOnOff();
                        break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.textViewOn:
                        // Pressing enlarges the label by 10 percent as press feedback; lifting
                        // restores it and toggles the game.
                        textViewOn.setScaleX(1.1f);
                        textViewOn.setScaleY(1.1f);
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning true for every event, including the press, keeps the gesture with this
        // listener, so the lift that toggles the game is delivered here.
        return true;
    }
}
