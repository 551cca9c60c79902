/*
 * Supplies a fixed set of three pages to a ViewPager, each a copy of the same layout showing a
 * different drawable. The constructor inflates all pages once and they are reused, with the page
 * view itself serving as the key object the pager tracks. A view's tag records whether it is
 * currently added to the pager, so instantiateItem and destroyItem add or remove each view only
 * when that state allows it.
 */
package com.garvadex.pocketdrugs.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;

public class ChoosePagerAdapter extends PagerAdapter
{
	Context 		mCtx;
	ArrayList<View> mViews;
	
	public ChoosePagerAdapter(Context ctx)
	{
		View	v;
		
		mCtx = ctx;
		mViews = new ArrayList<View>();

		// Inflated with no parent; instantiateItem attaches the view later.
		v = LayoutInflater.from(mCtx).inflate(R.layout.choose_viewpager, null, false);
		((ImageView) v.findViewById(R.id.ivChooseScreen)).setImageResource(R.drawable.pd_choose_item1);
		mViews.add(v);
		
		v = LayoutInflater.from(mCtx).inflate(R.layout.choose_viewpager, null, false);
		((ImageView) v.findViewById(R.id.ivChooseScreen)).setImageResource(R.drawable.pd_choose_item2);
		mViews.add(v);

		v = LayoutInflater.from(mCtx).inflate(R.layout.choose_viewpager, null, false);
		((ImageView) v.findViewById(R.id.ivChooseScreen)).setImageResource(R.drawable.pd_choose_item3);
		mViews.add(v);
	}
	
	public int getCount() 
	{
		// Must match the three views added in the constructor, since instantiateItem indexes
		// mViews directly.
		return (3);
	}

	public Object instantiateItem(ViewGroup vg, int pos)
	{
		View 	v = null;
		
		if (!(pos < 0 && pos >= getCount()))
		{
			v = mViews.get(pos);
			
			// The tag marks a page that is already attached to the pager
			if (v.getTag() == null)
			{
				vg.addView(v);
				// The view tags itself as the attached marker, which destroyItem clears.
				v.setTag(v);
			}
		}
		return (v);
	}
	
	public boolean isViewFromObject(View v, Object o) 
	{
		// The key returned by instantiateItem is the view itself, so equals on it matches a page
		// to its key.
		return (o.equals(v));
	}
	
	public void destroyItem(ViewGroup vg, int pos, Object oKey)
	{
		// oKey is the view returned by instantiateItem, so it can be cast and removed directly; an
		// untagged view is skipped.
		View 	v = (View) oKey;
		
		if (v.getTag() != null)
		{
			vg.removeView(v);
			v.setTag(null);
		}
	}
}
