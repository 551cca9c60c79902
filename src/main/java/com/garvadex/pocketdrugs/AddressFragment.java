/*
 * Fragment form of the address list. Its adapter, task, context and progress bar are static so
 * that the static loadAddresses can be called from other screens, as AddAddressActivity does after
 * a successful save. onCreateView must assign those statics before the first load, and
 * loadAddresses returns early until the adapter exists. The customer id comes from
 * MainiActivity.sChemistID, not from this fragment's own sChemistID field. A successful reply
 * clears the adapter before adding rows, so each reload replaces the list.
 */
package com.garvadex.pocketdrugs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garvadex.pocketdrugs.adapters.AddressFragmentAdapter;
import com.garvadex.utils.WebSvcTask;
import com.garvadex.utils.fragments.ProgressFragment;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragment extends Fragment {
	ListView mAddresses;
	/**
	 * Set only in onCreateView; loadAddresses treats null as a sign that the fragment was never
	 * opened.
	 */
	static AddressFragmentAdapter mAdapter;
	public static final String ADDRESS_LINE1_KEY = "address-line1-key";
	public static final String ADDRESS_LINE2_KEY = "address-line2-key";
	public static final String ADDRESS_LINE3_KEY = "address-line3-key";
	public static final String ADDRESS_CITY_KEY = "address-city-key";
	public static final String ADDRESS_PINCODE_KEY = "address-pincode-key";
	public static final String ADDRESS_District_KEY = "address-district-key";
	public static final String ADDRESS_State_KEY = "address-state-key";
	public static final int ADDRESS_CHEMIST_REQCODE = 1;
	public static final int ADDRESS_DETAIL_REQCODE = 2;
	String id, valid = "";
	ExecutorService mExec;
	Button mAddAddress;
	String sChemistID;
	SharedPreferences sp;
	static WebSvcTask mSearch;
	/**
	 * Holds the activity from the latest onCreateView; the static callback builds its alerts with
	 * this context.
	 */
	static Context mCtx;
	ProgressFragment mfrgProgress;
	/**
	 * Shown in onPreExecute and hidden in onPostExecute for every outcome, so it must be assigned
	 * before any load starts.
	 */
	static ProgressBar progress;
	private ProgressDialog dialog;
	Runnable mRefreshAdapter;
	LinearLayout li;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCtx = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		mAddresses = (ListView) rootView.findViewById(R.id.lvAddress);
		mAdapter = new AddressFragmentAdapter(getActivity());
		mAddresses.setAdapter(mAdapter);
		// Thread exception handler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(mCtx));
		// Assigned before the first loadAddresses call because onPreExecute dereferences it.
		progress = (ProgressBar) rootView.findViewById(R.id.pbSignup);
		// Start web service search task
		loadAddresses();

		mAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

			}
		});
		mAddAddress = (Button) rootView.findViewById(R.id.btnAddressAdd);

		mAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a result code; the list refreshes instead through
				// AddAddressActivity calling loadAddresses after a successful save.
				Intent i = new Intent(mCtx, AddAddressActivity.class);
				startActivity(i);
			}
		});
		return rootView;

	}

	/** Response to web service search task */

	public static void loadAddresses() {
		// nothing to refresh when the addresses fragment was never opened
		if (mAdapter == null)
			return;
		// The progress bar is toggled around the request on the UI thread, and the visibility
		// checks avoid redundant setVisibility calls.
		mSearch = new WebSvcTask(null) {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before background processing
				super.onPreExecute();
				if (progress.getVisibility() != ProgressBar.VISIBLE) {
					progress.setVisibility(ProgressBar.VISIBLE);
				}
			}

			@Override
			protected void onPostExecute(String sResult) {
				// Each parse step sits in its own try block, so a bad body leaves jo empty and ja
				// null. The failure then shows up when getString("status") throws into the final
				// catch and its alert.
				JSONObject jo = new JSONObject();
				JSONArray ja = null;
				// Hide progress bar
				if (progress.getVisibility() == ProgressBar.VISIBLE) {
					progress.setVisibility(ProgressBar.GONE);
				}
				// Process data retrieved from url
				if (hasSucceeded()) {
					String sData = getText();

					// Convert data to complex jsonobject
					try {
						jo = new JSONObject(sData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ja = jo.getJSONArray("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if ("success".equals(jo.getString("status"))) {
							// Clearing first makes the reply the whole list: after a third address
							// is added, the three returned rows replace the two shown before.
							mAdapter.clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joChemist = ja.getJSONObject(i);
								mAdapter.addi(
										joChemist.getString("address_id"),
										joChemist.getString("address1"),
										joChemist.getString("address2"),
										joChemist.getString("landmark"),
										joChemist.getString("locality"),
										joChemist.getString("city"),
										joChemist.getString("state"),
										joChemist.getString("pincode"));
								System.out.println("*****"
										+ joChemist.getString("address_id"));
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// Every status other than "success", including "error", shows this
							// same no-address alert.
							AlertDialog ad = new AlertDialog.Builder(mCtx)
									.setTitle("Error")
									.setMessage(
											"You Dont have any Address with us")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}

											}).create();

							ad.show();
						}
					} catch (JSONException e) {
						// Reached when "status" is missing or a row lacks one of the eight fields;
						// rows added before the failing one stay in the adapter without a redraw.
						AlertDialog ad = new AlertDialog.Builder(mCtx)
								.setTitle("Error")
								.setMessage(
										"You Dont have any Address with us")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}

										}).create();

						ad.show();
					}

				}
			}
		};
		// Start the task
		mSearch.setGet("http://shop-api.example/Api.php").setReadOnEnd()
				.addParam("method", "getaddress")
				.addParam("customer_id", MainiActivity.sChemistID).execute();

	}
	
}
