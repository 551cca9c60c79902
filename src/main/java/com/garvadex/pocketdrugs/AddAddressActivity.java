package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {
	Cursor mCursor;
	ProgressBar mpbAddress;
	SQLiteDatabase mDatabase;
	WebSvcTask mSearch;
	SharedPreferences sp;
	String sChemistID;
	EditText metAddress1, metAddress2, metAddress3, metCity, metPincode,
			metDistrict, metState;
	/**
	 * Created by the button handler just before addaddress runs and dismissed in the request's
	 * onPostExecute, which reads it without a null check, so it must be shown before any save
	 * request starts.
	 */
	private ProgressDialog dialog;
	/**
	 * mShowPincodeArea holds the latest pincode lookup, and each six-character edit replaces it
	 * with a new task; wstDetail is the task cancelled in onDestroy.
	 */
	WebSvcTask wstDetail, mShowPincodeArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Installs ExceptionHandler as the process-wide default handler for uncaught exceptions,
		// replacing whatever default was set before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		getActionBar().setTitle("Add Your Address");

		metAddress1 = (EditText) findViewById(R.id.etAddress1);
		metAddress2 = (EditText) findViewById(R.id.etAddress2);
		// The third address view is the landmark field, and its text is sent as the "landmark"
		// parameter.
		metAddress3 = (EditText) findViewById(R.id.etlandmark);
		metPincode = (EditText) findViewById(R.id.etPincode);
		metCity = (EditText) findViewById(R.id.etCity);

		metDistrict = (EditText) findViewById(R.id.etDistrict);
		metState = (EditText) findViewById(R.id.etState);

		mpbAddress = (ProgressBar) findViewById(R.id.pbAddress);

		// Reads the customer id from the preferences file opened with a null name, the same file
		// AddressActivity reads; when the key is absent the id is a single space, and that space
		// would be sent as customer_id.
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sChemistID = sp.getString("customer-id-pref", " ");

		metPincode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Any error marker on the pincode field is cleared on every edit.
				metPincode.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// District and state are blanked for anything but exactly six trimmed characters,
				// so they never show the area of an earlier pincode; deleting one digit from a
				// six-digit code leaves five and clears both.
				if (metPincode.getText() == null) {
					metDistrict.setText("");
					metState.setText("");
				} else if (metPincode.getText().toString().trim().length() != 6) {
					metDistrict.setText("");
					metState.setText("");
				} else {
					// Look up district and state for a complete pincode
					mShowPincodeArea = new WebSvcTask(null) {
						// The reply must be a JSON array whose first element has "District" and
						// "State" strings. An empty array or a missing key throws JSONException,
						// which is only logged and leaves both fields blank from the earlier edit.
						@Override
						public void onPostExecute(String sResult) {
							// Log data
							Log.d("TESTING", "address metPincode=" + sResult);
							// Get response data
							if (hasSucceeded()) {
								// Get json data
								try {
									JSONArray ja = new JSONArray(getText());
									JSONObject jo = ja.getJSONObject(0);
									metDistrict.setText(jo.getString("District"));
									metState.setText(jo.getString("State"));
								} catch (JSONException ex) {
									Log.d("TESTING",
											"address metPincode ex="
													+ ex.getMessage());
								}
							} else {
								Log.d("TESTING",
										"address metPincode=State and district not got");
							}
						}
					};
					// The PinCode sent is the field text as typed, while the length test above
					// used the trimmed text.
					mShowPincodeArea.setPost(
							"http://pincode-api.example/service.asmx/GetPincodeData")
							.setReadOnEnd()
							.addParam("PinCode",
									metPincode.getText().toString()).execute();

				}
			}
		});
		metPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}

		});

		Button btn = (Button) findViewById(R.id.btnNext2);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (metAddress1.getText() == null
						|| metAddress1.getText().length() == 0) {
					AlertDialog ad = new AlertDialog.Builder(
							AddAddressActivity.this)
							.setTitle("Address not entered")

							.setMessage("Address field 1 should be entered")

							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									}).create();

					ad.show();
				} else if (metPincode.getText() == null
						|| metPincode.getText().toString().trim().length() != 6) {
					AlertDialog ad = new AlertDialog.Builder(
							AddAddressActivity.this)
							.setTitle("Invalid Pincode")

							.setMessage("Pincode is invalid")

							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									}).create();

					ad.show();
				} else if (metCity.getText() == null
						|| metCity.getText().toString().trim().length() == 0) {
					AlertDialog ad = new AlertDialog.Builder(
							AddAddressActivity.this)
							.setTitle("Invalid City")

							.setMessage("City field cannot be zero length")

							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									}).create();

					ad.show();
				} else {
					// The progress dialog is indeterminate (last argument true) and stays up until
					// the save request's callback dismisses it.
					dialog = ProgressDialog.show(AddAddressActivity.this, "",
							"Please wait...", true);
					String sAddress1 = metAddress1.getText().toString();
					String sAddress2 = metAddress2.getText().toString();
					String sAddress3 = metAddress3.getText().toString();
					String sCity = metCity.getText().toString();
					String sPincode = metPincode.getText().toString();
					String District = metDistrict.getText().toString();
					String State = metState.getText().toString();
					addaddress(sAddress1, sAddress2,sAddress3, sCity, sPincode, District,
							State);
					System.out.println(metAddress1.getText().toString()
							+ metAddress2.getText().toString()
							+ metAddress3.getText().toString()
							+ metPincode.getText().toString()
							+ metCity.getText().toString());
				}
			}

			// Re-reads the customer id from preferences at send time, so the request uses the
			// value stored then rather than the one read in onCreate.
			public void addaddress(String sAddress1, String sAddress2,
					String sAddress3, String sCity, String sPincode, String District, String State) {
				sp = getSharedPreferences((String) null, MODE_PRIVATE);
				sChemistID = sp.getString("customer-id-pref", " ");
				System.out.println("customer_id " + sChemistID);
				mSearch = new WebSvcTask(null) {
					@Override
					protected void onPostExecute(String sResult) {
						// jo starts as an empty object, so a body that fails to parse falls
						// through to getString("status"). That call throws and reaches the final
						// catch, whose alert finishes the activity on OK. When the request itself
						// fails, the callback only dismisses the dialog and leaves the form open.
						JSONObject jo = new JSONObject();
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
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								// The array is not kept; this step only logs a stack trace when
								// "message" is not an array.
								jo.getJSONArray("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								if ("success".equals(jo.getString("status"))) {
									// Setting the result before finish lets AddressActivity see
									// RESULT_OK and reload its list. The static
									// AddressFragment.loadAddresses call then refreshes the
									// fragment's list, but only if that fragment has created its
									// adapter.
									setResult(RESULT_OK);
									finish();
									AddressFragment.loadAddresses();
									
								} else if ("error".equals(jo
										.getString("status"))) {
									// Only the exact text "Pincode is not Available" shows an
									// alert; any other error message ends with just the progress
									// dialog dismissed.
									String sMessage = jo.getString("message");
									if ("Pincode is not Available"
											.equals(sMessage)) {
										AlertDialog ad = new AlertDialog.Builder(
												AddAddressActivity.this)
												.setTitle("Sorry").setMessage(
														"We cannot deliver to this address")

												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}

														}).create();

										ad.show();
									}
								} else {
									// Reached for any status other than "success" or "error".
									AlertDialog ad = new AlertDialog.Builder(
											AddAddressActivity.this)
											.setTitle("Error")

											.setMessage(
													"Error getting list")

											.setPositiveButton(
													"OK",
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
								// Reached when "status" is missing, or when an error reply has no
								// "message" string.
								AlertDialog ad = new AlertDialog.Builder(
										AddAddressActivity.this)
										.setTitle("Sorry")
										.setMessage(
												"We cannot deliver to this address")

										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// Unlike the other alerts, this one also closes the
														// activity, returning without RESULT_OK.
														finish();
													}

												}).create();

								ad.show();
							}

						}
					}
				};

				// The district is sent as "city" and the entered city as "locality"
				mSearch.setGet("http://shop-api.example/Api.php")
						.setReadOnEnd().addParam("method", "addaddress")
						.addParam("customer_id", sChemistID)
						.addParam("pincode", sPincode)
						.addParam("landmark", sAddress3)
						.addParam("address1", sAddress1)
						.addParam("address2", sAddress2)
						.addParam("city", District).addParam("locality", sCity)
						.addParam("state", State).execute();

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the default RESULT_CANCELED, so AddressActivity does
		// not reload its list.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only wstDetail is cancelled here; pincode lookups and save requests already started keep
		// running.
		if (wstDetail != null) {
			wstDetail.cancel(true);
		}
	}

}
