/*
 * Fills a WebView with a fixed HTML paragraph followed by the app's version name, which it reads
 * from the package manager for the fragment's own package.
 */
package com.garvadex.pocketdrugs;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AboutAppFragment extends Fragment {
	WebView wvPage;
	PackageInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.custom, container, false);
		
		wvPage = (WebView) rootView.findViewById(R.id.terms);
		
		// Flag 0 requests only the basic package info, which already includes versionName.
		PackageManager manager = getActivity().getPackageManager();
	    try {
	        info = manager.getPackageInfo(
	        		getActivity().getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	       
	    	e.printStackTrace();
	    }
		
		// Loaded as text/html in UTF-8, so the break tags render as blank lines between the
		// paragraph and the version line.
		wvPage.loadData(
				"You remember!! How your mother used to panic on the day when you were not " +
				"in the pink of your health. Years after that when you have to take care of yourself " +
				"and of course your beloved ones you seek someone who can take care of everyones health just like your mother did. " +
				"PocketDrugs can be a helping hand to provide genuine medicines at your door step in no time. Our intention is to provide you or your beloved ones " +
				"relief from the suffering by delivering you medicines on time. We believe there can be no substitute to mothers its just the few traits that we have " +
				"acquired from her, Ayushmaan Bhava:" + "</br></br></br>" + "Version Name:"+ info.versionName,
				
				"text/html", "UTF-8");

		return rootView;
	}
}
