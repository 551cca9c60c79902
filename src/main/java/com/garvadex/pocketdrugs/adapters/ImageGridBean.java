/*
 * Holds one grid item's image resource id, title and cost string, all fixed at construction.
 */
package com.garvadex.pocketdrugs.adapters;

public class ImageGridBean {
	int mResId;
	String mTitle;
	String mCost;
	
	public ImageGridBean(int iResId, String sTitle, String sCost) {
		mResId = iResId;
		mTitle = sTitle;
		mCost = sCost;
	}
	
	public int getResId() { return mResId; }
	public String getTitle() { return mTitle; }
	public String getCost() { return mCost; }
}
