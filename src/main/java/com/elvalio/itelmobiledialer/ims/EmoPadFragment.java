/*
 * Builds an emoji picker as a grid whose column count is derived from the screen width, filled by
 * an adapter over EmojiList.emojis that is given this fragment. The host activity is captured in
 * onAttach and kept in emoListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public final class EmoPadFragment extends Fragment {

    EmoticonListener emoListener;
    private GridView emoGrid;

    public EmoPadFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_emo_pad, container, false);
        emoGrid = (GridView)v.findViewById(R.id.emo_pad_grid);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Display.getWidth is the only width source before API 13; from Honeycomb MR2 on, getSize
        // replaces it.
        int width = display.getWidth();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        // one column per 50dp of screen width
        int numColumn = (int) (width / (50.0f * getResources().getDisplayMetrics().density));
        // The quotient is truncated: 1080 px at density 3.0 gives 1080 / 150 = 7.2, so 7 columns.
        emoGrid.setNumColumns(numColumn);
        final EmoAdapter emoAdapter = new EmoAdapter(this, EmojiList.emojis);
        emoGrid.setAdapter(emoAdapter);

        return v;
    }

    @Override
    public final void onAttach(Activity activity){
        super.onAttach(activity);
        // The host activity must implement EmoticonListener; attaching to any other activity
        // fails at once with a ClassCastException.
        try {
            emoListener = (EmoticonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEmoClickListener");
        }
    }

    @Override
    public final void onStop(){
        // Only forwards to the superclass; nothing is released on stop.
        super.onStop();
    }

}
