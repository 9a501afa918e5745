/*
 * Shows the start screen with Start and More Games text buttons in the asset font "font.ttf", with
 * Start pulsing by the alpha animation. Each click is turned into a button index and forwarded to
 * the host activity's onStartFragmentSelected. Creating the view also reports the screen name to
 * Firebase Analytics and to the activity.
 */
package com.velbelix.realcatlaserjoke;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class StartFragment extends Fragment implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    public StartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        // Initialize Firebase Analytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "StartScreen", null /* class override */);
        // The activity stores this name and sends it with its exit_app event.
        OnSelectedButtonListener callback = (OnSelectedButtonListener) getActivity();
        callback.onAnalytics("StartScreen");

        TextView buttonStart = rootView.findViewById(R.id.textViewStart);
        TextView buttonMoreGames = rootView.findViewById(R.id.textViewMoreGames);

        //Устанавливает шрифт
        buttonStart.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        buttonMoreGames.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        buttonStart.setOnClickListener(this);
        buttonMoreGames.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.alpha);
        buttonStart.startAnimation(animation);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The activity handles index 1 as Start and 2 as More Games.
        int buttonIndex = translateIdToIndex(v.getId());
        OnSelectedButtonListener callback = (OnSelectedButtonListener) getActivity();
        callback.onStartFragmentSelected(buttonIndex);
    }

    /**
     * Returns 1 for Start and 2 for More Games, and -1 for any other id, which the activity's
     * switch ignores. The More Games mapping also logs a select_content analytics event, so every
     * call with that id logs once.
     */
    int translateIdToIndex(int id){
        int index = -1;
        switch (id){
            case R.id.textViewStart: index = 1; break;
            case R.id.textViewMoreGames: index = 2;
                Bundle params = new Bundle();
                params.putString("item_name", "button_More_Games");
                params.putString("content_type", "button");
                mFirebaseAnalytics.logEvent("select_content", params); break;
        }
        return index;
    }
}
