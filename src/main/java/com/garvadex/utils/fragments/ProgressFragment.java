/*
 * Inflates a layout with a progress bar and a status label, keeps references to both, and lets
 * callers change the label text or toggle the fragment's visibility. setStatus depends on
 * onCreateView having run first, because that is where the label reference is assigned.
 */
package com.garvadex.utils.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvadex.utils.R;

/**
 * UI for a progress bar and label that is able to hide/show
 */
public class ProgressFragment extends Fragment {
    View mParent;
    ProgressBar mProgress;
    TextView mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        mParent = inflater.inflate(R.layout.progress_status, parent, false);

        mProgress = (ProgressBar)mParent.findViewById(R.id.pbConfirmProgress);
        mStatus = (TextView)mParent.findViewById(R.id.tvConfirmStatus);
        return mParent;
    }

    public void setStatus(String sText) {
        mStatus.setText(sText);
    }

    /**
     * Hide and show each commit a new transaction through the host activity's fragment manager, so
     * both need the fragment to be attached to an activity.
     */
    public void hide() {
        getActivity().getFragmentManager().beginTransaction().hide(this).commit();
    }

    public void show() {
        getActivity().getFragmentManager().beginTransaction().show(this).commit();
    }

}
