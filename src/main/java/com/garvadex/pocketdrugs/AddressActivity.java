/*
 * Shows the customer's saved addresses in a list filled from the shop service's "getaddress"
 * method, and opens AddAddressActivity for a result so the user can add one. onCreate shows a
 * progress dialog before the first loadAddresses call, and the request callback dismisses it.
 * Because loadAddresses only appends rows, a RESULT_OK return from the add screen swaps in a fresh
 * adapter before reloading, so earlier rows are not listed twice.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garvadex.pocketdrugs.adapters.AddressAdapter;
import com.garvadex.utils.WebSvcTask;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {
	ListView mAddresses;
	AddressAdapter mAdapter;
	public static final String ADDRESS_LINE1_KEY = "address-line1-key";
	public static final String ADDRESS_LINE2_KEY = "address-line2-key";
	public static final String ADDRESS_LINE3_KEY = "address-line3-key";
	public static final String ADDRESS_CITY_KEY = "address-city-key";
	public static final String ADDRESS_PINCODE_KEY = "address-pincode-key";
	public static final String ADDRESS_District_KEY = "address-district-key";
	public static final String ADDRESS_State_KEY = "address-state-key";
	public static final int ADDRESS_CHEMIST_REQCODE = 1;
	/**
	 * The request code that onActivityResult matches to recognise a return from
	 * AddAddressActivity.
	 */
	public static final int ADDRESS_DETAIL_REQCODE = 2;
	String id, valid = "";
	ExecutorService mExec;
	Button mAddAddress;
	String sChemistID;
	SharedPreferences sp;
	WebSvcTask mSearch;
	private ProgressDialog dialog;
	Runnable mRefreshAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address); 
		// Get reference to action bar and set title
		getActionBar().setTitle("Select Address");
		// Get reference to listview and create adapter
		mAddresses = (ListView) findViewById(R.id.lvAddress);
		mAdapter = new AddressAdapter(this);
		mAddresses.setAdapter(mAdapter);
		// Thread exception handler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// Same preferences file and key as AddAddressActivity; a missing id becomes a single
		// space, and that space is sent as customer_id.
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sChemistID = sp.getString("customer-id-pref", " ");
		System.out.println("customer_id " + sChemistID);
		// Must exist before loadAddresses runs, since the callback calls dialog.isShowing()
		// without a null check.
		dialog = ProgressDialog.show(AddressActivity.this, "Address",
				"Please wait...", true);
		loadAddresses();
		// Button
		mAddAddress = (Button) findViewById(R.id.btnAddressAdd);

		mAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddressActivity.this, AddAddressActivity.class);
				startActivityForResult(i, ADDRESS_DETAIL_REQCODE);
				
			}
		});
	}

	/** Response to web service search task */

	public void loadAddresses() {
		// The reply is expected to be an object with "status" and a "message" array of address
		// objects, each holding all eight string fields used below. A row missing a field throws
		// midway: rows already added stay in the adapter, but notifyDataSetChanged is skipped and
		// the no-address alert appears.
		mSearch = new WebSvcTask(null) {
			@Override
			protected void onPostExecute(String sResult) {
				JSONObject jo = null;
				JSONArray ja = null;
				// Get rid of progress dialog
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Process data retrieved from url
				if (hasSucceeded()) {
					String sData = getText();

					// Convert data to complex jsonobject
					try {
						jo = new JSONObject(sData);
						// "message" must be an array before status is examined, so a reply whose
						// message is plain text ends in the catch below and shows the no-address
						// alert.
						ja = jo.getJSONArray("message");

						if ("success".equals(jo.getString("status"))) {
							// Rows are appended to the current adapter; nothing here clears
							// earlier rows.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joChemist = ja.getJSONObject(i);
								mAdapter.addi(joChemist.getString("address_id"),
										joChemist.getString("address1"),
										joChemist.getString("address2"),
										joChemist.getString("landmark"),
										joChemist.getString("locality"),
										joChemist.getString("city"),
										joChemist.getString("state"),
										joChemist.getString("pincode"));
							System.out.println("*****"+joChemist.getString("address_id"));

							}
							// The list redraws with the new rows only after this call.
							mAdapter.notifyDataSetChanged();
						} else if ("error"
								.equals(jo.getString("status"))) {
							String sMessage = jo.getString("message");
							if ("Details Not Found".equals(sMessage)) {

							}
						} else {
							// Reached for any status other than "success" or "error".
							AlertDialog ad = new AlertDialog.Builder(
									AddressActivity.this)
									.setTitle("Error")
									.setMessage("Error getting list")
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
						e.printStackTrace();
						AlertDialog ad = new AlertDialog.Builder(
								AddressActivity.this)
								.setTitle("Error")
								.setMessage("You dont have any address with us")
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
		mSearch.setGet("http://shop-api.example/Api.php")
				.setReadOnEnd().addParam("method", "getaddress")
				.addParam("customer_id", sChemistID)
				.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a new address was added: list the customer's addresses afresh
		if (requestCode == ADDRESS_DETAIL_REQCODE && resultCode == RESULT_OK) {
			// The new adapter starts empty, so the reload that follows lists each address once
			// instead of appending the whole set again. The progress dialog is not reopened, and
			// the callback's isShowing check tolerates that.
			mAdapter = new AddressAdapter(this);
			mAddresses.setAdapter(mAdapter);
			loadAddresses();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result.
		finish();
	}
}
