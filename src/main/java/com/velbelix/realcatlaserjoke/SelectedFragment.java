/*
 * Lets the user pick one of five game modes by touching its tile, and reports every decision to
 * the host activity through OnSelectedButtonListener.onSelectedFragment. Touching a locked tile
 * sends code 1 so the activity opens the unlock hint. Touching an open tile reveals a pulsing Ok
 * button that sends code 2 with the chosen mode, and Back sends 0. Lock state comes from the
 * activity through setLock, and the lock icons for modes 3 and 4 are refreshed in onResume. The
 * screen name is reported to Firebase Analytics and to the activity.
 */
package com.velbelix.realcatlaserjoke;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Mode selection with five mode tiles, Back, and an Ok button that starts the chosen mode.
 */
public class SelectedFragment extends Fragment implements View.OnTouchListener {

    private RelativeLayout[] modeTiles = new RelativeLayout[5];
    private ImageView imageViewBack, imageViewOk;
    /**
     * Index 0 is the icon for mode 3 and index 1 the icon for mode 4.
     */
    private ImageView[] imageViewLock = new ImageView[2];

    /**
     * Index of the last touched tile, sent with Ok or Back; it stays 0 until a tile is touched.
     */
    private int mMode;
    /**
     * Fallback lock state used until setLock is called.
     */
    private boolean[] mLock = {false, false, false, true, true};
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stores the caller's array itself, so later unlocks made by the activity show up here on the
     * next onResume.
     */
    public void setLock(boolean[] mLock) {
        this.mLock = mLock;
    }

    /**
     * Создание вью и ссылки на кнопки.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selected, container, false);

        // Initialize Firebase Analytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SelectScreen", null /* class override */);
        // The hosting activity must implement OnSelectedButtonListener, or this cast throws.
        OnSelectedButtonListener callback = (OnSelectedButtonListener) getActivity();
        callback.onAnalytics("SelectScreen");

        modeTiles[0] = rootView.findViewById(R.id.s1);
        modeTiles[1] = rootView.findViewById(R.id.s2);
        modeTiles[2] = rootView.findViewById(R.id.s3);
        modeTiles[3] = rootView.findViewById(R.id.s4);
        modeTiles[4] = rootView.findViewById(R.id.s5);

        imageViewLock[0] = rootView.findViewById(R.id.imageViewLock4);
        imageViewLock[1] = rootView.findViewById(R.id.imageViewLock5);

        imageViewOk = rootView.findViewById(R.id.imageViewOk);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);

        imageViewOk.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);

        // Tiles share this listener; onTouch tells them apart by object identity, and Ok and Back
        // by view id.
        for (RelativeLayout relativeLayout : modeTiles) {
            relativeLayout.setOnTouchListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Icon i belongs to mode i+3; an unlocked mode hides its icon completely, with GONE.
        for (int i = 0; i < 2; i++) {
            Log.i("3201",""+mLock[i+3]);
            if(!mLock[i+3]){
                imageViewLock[i].setVisibility(View.GONE);
            }else {
                imageViewLock[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        final OnSelectedButtonListener callback = (OnSelectedButtonListener) getActivity();

        Bundle params = new Bundle();

        // Masking strips the pointer index so multi-touch actions still compare equal to
        // ACTION_DOWN and ACTION_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Enlarges the pressed view as touch feedback; ACTION_UP restores it.
                view.setScaleX(1.1f);
                view.setScaleY(1.1f);
                break;
            case MotionEvent.ACTION_UP:
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);

                for (int i = 0; i < 5 ; i++) {
                    if(view == modeTiles[i]){
                        mMode = i;
                        params.putString("item_name", "button_mode_game_" + i);
                        params.putString("content_type", "button");
                        mFirebaseAnalytics.logEvent("select_content", params);
                        // A locked tile asks for the unlock dialog and hides Ok, so a locked mode
                        // cannot be started. An open tile shows Ok with the alpha animation.
                        if(mLock[i]){
                            callback.onSelectedFragment(1,mMode);
                            imageViewOk.clearAnimation();
                            imageViewOk.setVisibility(View.GONE);
                        }else {
                            imageViewOk.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
                            imageViewOk.startAnimation(animation);
                        }
                    }
                }

                // Tiles match no case here, so a tile touch never also triggers Back or Ok.
                switch (view.getId()) {
                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1.0f);
                        imageViewBack.setScaleY(1.0f);
                        callback.onSelectedFragment(0,mMode);
                        break;
                    case R.id.imageViewOk:
                        imageViewOk.setScaleX(1.0f);
                        imageViewOk.setScaleY(1.0f);
                        callback.onSelectedFragment(2,mMode);
                        break;
                }
                break;
        }
        // Consuming every event is what makes the later ACTION_UP reach this listener after
        // ACTION_DOWN.
        return true;
    }
}
