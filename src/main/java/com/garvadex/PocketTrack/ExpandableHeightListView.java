package com.garvadex.PocketTrack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that the order screens size to all their rows (see getListViewSize)
 */
public class ExpandableHeightListView extends ListView {

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
