/*
 * Shows the current page as "n / count". The setters store their value and redraw, but the
 * TextView exists only after onCreateView, so values set earlier are kept and shown then.
 */
package com.garvadex.pocketdrugs.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows which page of a ViewPager is current, as "position / count"
 */
public class ViewPagerPagePosition extends Fragment {
	TextView mText;
	int mCount;
	int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mText = new TextView(getActivity());
		update();
		return mText;
	}

	public void setCount(int iCount) {
		mCount = iCount;
		update();
	}

	public void setPosition(int iPosition) {
		mPosition = iPosition;
		update();
	}

	void update() {
		// A count of 0 shows nothing. The position is zero-based and shown one-based, e.g.
		// position 2 of 3 reads "3 / 3".
		if (mText != null)
			mText.setText(mCount == 0 ? "" : (mPosition + 1) + " / " + mCount);
	}
}
