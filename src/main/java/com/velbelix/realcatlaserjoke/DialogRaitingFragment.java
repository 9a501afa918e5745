/*
 * Shows a rating dialog with three answers as a fragment and reports the tapped answer to the
 * hosting activity. onCreateView applies the asset font and routes taps on the answer labels and
 * the background layout to onClick. onClick maps the view id to 1, 2 or 3, or -1 for the
 * background, and passes it to onDialogRatingSelected. The host must implement
 * OnSelectedButtonListener.
 */
package com.velbelix.realcatlaserjoke;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogRaitingFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_rating,container,false);

        LinearLayout layout = view.findViewById(R.id.dialogLayout);
        // Listening on the background means taps beside the answers are reported as -1 and are
        // consumed there.
        layout.setOnClickListener(this);

        TextView textViewNO = view.findViewById(R.id.textViewNO);
        TextView textViewYES = view.findViewById(R.id.textViewYES);
        TextView textViewREMIND = view.findViewById(R.id.textViewREMIND);
        TextView textViewDialog = view.findViewById(R.id.textViewDialog);

        // Each call reads the font from assets again; the four labels get separate Typeface
        // objects.
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewREMIND.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewDialog.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewNO.setOnClickListener(this);
        textViewYES.setOnClickListener(this);
        textViewREMIND.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        int answerIndex = translateIdToIndex(view.getId());
        // The cast throws ClassCastException unless the host activity implements
        // OnSelectedButtonListener.
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener)getActivity();
        onSelectedButtonListener.onDialogRatingSelected(answerIndex);
    }

    // Maps a clicked view to its button index; -1 for anything else
    int translateIdToIndex(int id) {
        int index = -1;
        switch (id) {
            case R.id.textViewNO  : index = 1; break;
            case R.id.textViewYES : index = 2; break;
            // Only this dialog has the reminder answer, so index 3 never comes from the yes/no
            // dialog.
            case R.id.textViewREMIND : index = 3; break;
        }
        return index;
    }
}
