/*
 * The home screen. It loads the saved customer id, name and mobile into public static fields. It
 * sets up a chooser pager and an image slide pager with a page indicator. It attaches its buttons
 * to either start an activity or swap a fragment into the main container.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garvadex.pocketdrugs.adapters.ChoosePagerAdapter;
import com.garvadex.pocketdrugs.adapters.ImageSlidesAdapter;
import com.garvadex.pocketdrugs.fragments.ViewPagerPagePosition;

/**
 * The launcher: home screen leading to every job of the app
 */
public class MainiActivity extends Activity {
	public static String sChemistID;
	public static String name;
	public static String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maini);
		// This is the same null-named private preferences store that pocketdrugs Utility writes,
		// so values saved there show up here on the next onCreate.
		SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
		// A missing key yields a single space, not null.
		sChemistID = sp.getString("customer-id-pref", " ");
		name = sp.getString("name-key", " ");
		mobile = sp.getString("mobile-key", " ");

		((ViewPager) findViewById(R.id.vpChoose)).setAdapter(new ChoosePagerAdapter(this));
		ViewPager vpSlides = (ViewPager) findViewById(R.id.vpSlides);
		// The page indicator fragment is looked up in the inflated layout and handed to the
		// adapter with its pager.
		ImageSlidesAdapter slides = new ImageSlidesAdapter(this, vpSlides,
				(ViewPagerPagePosition) getFragmentManager().findFragmentById(R.id.fragSlidesPosition));
		// All three slides are added before setAdapter, so the pager starts with the full set.
		slides.add(R.drawable.pd_choose_item1);
		slides.add(R.drawable.pd_choose_item2);
		slides.add(R.drawable.pd_choose_item3);
		vpSlides.setAdapter(slides);

		startOnClick(R.id.btnMainUpload, PhotoActivity.class);
		startOnClick(R.id.btnMainSearch, SearchMedicineActivity.class);
		showOnClick(R.id.btnMainOrders, Activity_OrderList.class);
		showOnClick(R.id.btnMainAddresses, AddressFragment.class);
		showOnClick(R.id.btnMainAccount, MyAccount.class);
		showOnClick(R.id.btnMainAbout, AboutAppFragment.class);
	}

	/**
	 * cls must be final to be captured by the anonymous listener; each click starts a new instance
	 * of it.
	 */
	void startOnClick(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainiActivity.this, cls));
			}
		});
	}

	/**
	 * Each click builds a new fragment by class name and replaces whatever is in flMainContainer.
	 * Because nothing is added to the back stack, Back does not return to the previous fragment.
	 */
	void showOnClick(int id, final Class<? extends Fragment> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
						.replace(R.id.flMainContainer, Fragment.instantiate(MainiActivity.this, cls.getName()))
						.commit();
			}
		});
	}
}
