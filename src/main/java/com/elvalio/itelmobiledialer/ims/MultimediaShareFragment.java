/*
 * Inflates the grid of sharing options backed by MultimediaShareAdapter. The adapter is given this
 * fragment and the activity as its Context. The host activity is kept as an
 * AttachmentOptionListener from onAttach, and nothing in this class calls it, so callers reach it
 * through the package-visible field.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Shows the grid of sharing options. The host activity must implement AttachmentOptionListener, or
 * the cast below throws.
 */
public final class MultimediaShareFragment extends Fragment
{

    /**
     * Set in onAttach and, unlike AudioRecorderFragment's listener, never cleared on detach.
     */
    AttachmentOptionListener listener;

    public MultimediaShareFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_multimedia_share, viewgroup, false);
        GridView gridView = (GridView)view.findViewById(R.id.multimedia_share_grid_view);
        gridView.setAdapter(new MultimediaShareAdapter(this, getActivity()));
        return view;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (AttachmentOptionListener)activity;
        }
        catch (ClassCastException classcastexception)
        {
            throw new ClassCastException(getActivity().toString() + " must implement OnOptionClickedListener");
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }
}
