/*
 * Profile fragment that shows the stored name and mobile number and opens other screens when its
 * labels are tapped. Both values come from the preferences file opened with a null name, the same
 * file MyProfileChangePassword reads the customer id from.
 */
package com.garvadex.pocketdrugs;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyAccount extends Fragment {

	/**
	 * Application context taken in onCreateView; it only builds the Intents, which the fragment's
	 * own startActivity launches.
	 */
	Context mCtx;
	String name1;
	String mobile1;
	SharedPreferences sp;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        
			View rootView = inflater.inflate(R.layout.customer_profile, container, false);
			mCtx = getActivity().getApplicationContext();

			TextView Notification= (TextView) rootView.findViewById(R.id.Notification);
			TextView pwd= (TextView) rootView.findViewById(R.id.pwd);
			TextView name=(TextView) rootView.findViewById(R.id.userName);
			TextView mobile=(TextView) rootView.findViewById(R.id.mobile);	
			sp = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
			// A missing key yields a single space, so the label shows blank instead of failing.
			name1 = sp.getString("name-key",	" ");
			sp = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
			mobile1 = sp.getString("mobile-key",	" ");
			
			name.setText(name1);
			mobile.setText(mobile1);
			// The mobile label opens EditAccountActivity, the Notification label SwitchActivity,
			// and the pwd label MyProfileChangePassword.
			mobile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i= new Intent(mCtx,EditAccountActivity.class);
					startActivity(i);
				}
			});
			
			Notification.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i= new Intent(mCtx,SwitchActivity.class);
					startActivity(i);
				}
			});
			
			pwd.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View v) {
					Intent i= new Intent(mCtx,MyProfileChangePassword.class);
					startActivity(i);
				}
			});
			
             return rootView;
	}	
}
