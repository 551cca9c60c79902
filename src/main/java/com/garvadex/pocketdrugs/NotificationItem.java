/*
 * Abstract base for one notification entry, holding an id, a type code, title, subtitle, three
 * notes, a photo string and a detail text behind plain getters and setters. Subclasses supply
 * getView to turn the entry into a row view.
 */
package com.garvadex.pocketdrugs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public abstract class NotificationItem {

	/**
	 * Values for mType; neither the constructor nor setItemType checks that a value is one of
	 * these five.
	 */
	public static final int TYPE_NEWSITEM = 0;
	public static final int TYPE_BONUSINFOITEM = 1;
	public static final int TYPE_BRANDINDEXITEM = 2;
	public static final int TYPE_DEALERITEM = 3;
	public static final int TYPE_NOTIFYITEM = 4;	
		
	int 	mId;
	int 	mType;
	String 	mTitle;
	String 	mSubtitle;
	String 	mNote1;
	String 	mNote2;
	String 	mNote3;
	String 	mPhoto;
	String 	mDetail;
	/**
	 * Neither the constructor nor any setter here assigns it, so it stays null unless a subclass
	 * or same-package code sets it.
	 */
	Bitmap 	mIcon;
	
	/**
	 * Null after construction and has no accessor here, so only same-package code or subclasses
	 * can set or read it.
	 */
	View 	mView;
	
	protected NotificationItem(int id, int iType, String sTitle, String sSubtitle, String sNote1, String sNote2, String sNote3, String sPhoto, String sDetail) {
		mId = id;
		mType = iType;
		mTitle = sTitle;
		mSubtitle = sSubtitle;
		mNote1 = sNote1;
		mNote2 = sNote2;
		mNote3 = sNote3;
		mPhoto = sPhoto;
		mDetail = sDetail;
		
		mView = null;
	}
	
	public int getId() { return mId; }
	public int getItemType() { return mType; }
	public String getTitle() { return mTitle; }
	public String getSubtitle() { return mSubtitle; }
	public String getNote1() { return mNote1; }
	public String getNote2() { return mNote2; }
	public String getNote3() { return mNote3; }
	public String getPhoto() { return mPhoto; }
	public String getDetail() { return mDetail; }
	
	public void setId(int id) { mId = id; }
	public void setItemType(int iType) { mType = iType; }
	public void setTitle(String sTitle) { mTitle = sTitle; }
	public void setSubtitle(String sSubtitle) { mSubtitle = sSubtitle; }
	public void setNote1(String sNote1) { mNote1 = sNote1; }
	public void setNote2(String sNote2) { mNote2 = sNote2; }
	public void setNote3(String sNote3) { mNote3 = sNote3; }
	public void setPhoto(String sPhoto) { mPhoto = sPhoto; }
	public void setDetail(String sDetail) { mDetail = sDetail; }
	
	/**
	 * Same argument order as Adapter.getView: a context, a view that may be reused, and the parent
	 * list.
	 */
	public abstract View getView(Context ctx, View target, ViewGroup parent);
}
