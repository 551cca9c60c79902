/*
 * Pages through a list of inflated image views in a ViewPager and reports the page count and
 * current page to a ViewPagerPagePosition. The constructor registers the adapter as the pager's
 * page-change listener. add inflates a slide for a drawable and updates the count, and
 * onPageSelected forwards each new position. Views stay in the list for the adapter's lifetime,
 * and each view's tag records whether it is currently inside the container.
 */
package com.garvadex.pocketdrugs.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvadex.pocketdrugs.R;
import com.garvadex.pocketdrugs.fragments.ViewPagerPagePosition;

import java.util.ArrayList;

public class ImageSlidesAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	Context mCtx;
	ViewPager mSlideShow;
	ArrayList<View> mViews;
	ViewPagerPagePosition mPages;
	
	public ImageSlidesAdapter(Context ctx, ViewPager vp, ViewPagerPagePosition vppp) {
		mCtx = ctx;
		mSlideShow = vp;
		mPages = vppp;
		mViews = new ArrayList<View>();
		mSlideShow.setOnPageChangeListener(this);
	}

	public void add(int iResId) {
		LayoutInflater inf = LayoutInflater.from(mCtx);
		View v = inf.inflate(R.layout.imageslides_viewpager, null, false);
		((ImageView)v.findViewById(R.id.ivImageSlidesItem)).setImageResource(iResId);
		mViews.add(v);
		// The count is pushed on every add; the third add, for example, sets 3.
		mPages.setCount(mViews.size());
		notifyDataSetChanged();
		if (mViews.size() <= 0) {
			mPages.setPosition(0);
		}
	}
	
	@Override
	public int getCount() {
		return mViews.size();
	}

	/**
	 * Adds the page's view to the container the first time it is needed;
	 * the view's tag marks it as attached
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		if (position >= 0 || position < mViews.size()) {
			v = mViews.get(position);
			// The tag check stops a view from being added to the container twice, since addView
			// throws when a child already has a parent.
			if (v.getTag() == null) {
				container.addView(v);
				v.setTag(v);
			}
		}
		return v;
	}

	/**
	 * method simply test if the @param arg0 matches the @param arg1
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg1.equals(arg0);
	}
	
	/**
	 * Removes the page's view from the container if it is attached
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object oKey) {
		View v = (View)oKey;
		// Clearing the tag lets instantiateItem add the same view again when the page comes back.
		if (v.getTag() != null) {			
			container.removeView(v);
			v.setTag(null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int iPosition) {
		mPages.setPosition(iPosition);
	}
}
