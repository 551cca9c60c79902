package com.garvadex.pocketdrugs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.pocketdrugs.adapters.AddressFragmentAdapter;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressFragment extends FragmentActivity {
	EditText metAddress1;
	EditText metAddress2;
	 EditText metAddress3;
	EditText metPincode;
	EditText metCity;
	EditText metDistrict;
	EditText metState;
	ProgressBar mpbAddress;
	SharedPreferences sp;
	String sChemistID;
	SQLiteDatabase mDatabase;
	Cursor mCursor;
	WebSvcTask wstDetail;
	WebSvcTask mSearch;
	WebSvcTask mShowPincodeArea;
	/**
	 * The progress dialog is held in a field so that the request callback in addaddress can
	 * dismiss it.
	 */
	private ProgressDialog dialog;
	String  address_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		 getActionBar().setTitle("Edit your address");
		    // If the extra is absent this is null, and it is passed on unchanged as the address_id
		    // request parameter.
		    address_id = getIntent().getStringExtra("address_id");
		     /*
		      * Initializing Exception Handler
		      */
		     Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		     System.out.println("@@@@@@@@@@@@@@@"+ address_id);
		     metAddress1 = (EditText) findViewById(R.id.etAddress1);
		     metAddress2 = (EditText) findViewById(R.id.etAddress2);
		     metAddress3 = (EditText) findViewById(R.id.etlandmark);
		     metPincode = (EditText) findViewById(R.id.etPincode);
		     metCity = (EditText) findViewById(R.id.etCity);
		     metDistrict =(EditText) findViewById(R.id.etDistrict);
		     metState = (EditText) findViewById(R.id.etState);
		     mpbAddress = (ProgressBar) findViewById(R.id.pbAddress);
		     // AddressFragmentAdapter.addrr must already be set before this activity starts.
		     // District and state are not prefilled here; they come from the pincode lookup.
		     metAddress1.setText(AddressFragmentAdapter.addrr.getAddressLine1());
		     metAddress2.setText(AddressFragmentAdapter.addrr.getAddressLine2());
		     metAddress3.setText(AddressFragmentAdapter.addrr.getAddressLine3());
		     metCity.setText(AddressFragmentAdapter.addrr.getCity());
		     metPincode.setText(AddressFragmentAdapter.addrr.getPincode());
		    
		     // looks the pincode up: on open, and again when a changed one is left
		     final Runnable lookUpPincode = new Runnable() { public void run() {
		     // Each run builds a new lookup task from the pincode text at that moment and stores
		     // it in mShowPincodeArea.
		     mShowPincodeArea = new WebSvcTask(null) {  
					
					@Override
					public void onPostExecute(String sResult) {
						
						Log.d("TESTING", "address metPincode=" + sResult);
					
							if ( hasSucceeded() )  {
							try	 {
									// The response must be a JSON array. Only its first element's
									// District and State are used. An empty array or missing keys
									// throw, and that is only logged, so the fields keep their old
									// text.
									JSONArray ja = new JSONArray(getText());
									JSONObject jo = ja.getJSONObject(0);
									
									metDistrict.setText(jo.getString("District"));
									metState.setText(jo.getString("State"));
								} catch (JSONException ex) {
									Log.d("TESTING", "address metPincode ex=" + ex.getMessage());
									}
							} else
								Log.d("TESTING", "address metPincode=State and district not got");
					}
				};
				mShowPincodeArea.setPost("http://lookup.example/webservice.asmx/GetPincodeData")
				.setReadOnEnd()
				.addParam("PinCode", metPincode.getText().toString())
				.execute();
		     }};
		     lookUpPincode.run();
						metPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// The check runs only when focus leaves the field. It tests
								// length, not digits: "5600" clears district and state, while any
								// six characters, such as "560001", start a new lookup.
								if ( ! hasFocus )  {
									if ( metPincode.getText() == null)
										{metDistrict.setText("");
									metState.setText("");
									}
									else if ( metPincode.getText().toString().trim().length() != 6) 
								{
																		metDistrict.setText("");
										metState.setText("");


								}
								else
									lookUpPincode.run();
								}
							}
						});
		Button btnNext = (Button) findViewById(R.id.btnNext2);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ( metAddress1.getText() == null || metAddress1.getText().length() == 0) {
					AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
							.setTitle("Address not entered")
							.setMessage("Address field 1 should be entered")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					ad.show();
					return;

				}
	

				// The pincode must be exactly six characters after trimming, the same rule the
				// focus listener uses.
				if ( metPincode.getText() == null || metPincode.getText().toString().trim().length() != 6)  {
					AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
							.setTitle("Invalid Pincode")
							.setMessage("Pincode is invalid")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					ad.show();
					return;
				}
		
				if ( metCity.getText() == null || metCity.getText().toString().trim().length() == 0 ) {
					AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
							.setTitle("Invalid City")
							.setMessage("City field cannot be zero length")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					ad.show();
					return;					
				}

					 // The dialog must be created before addaddress is called, because the request
					 // callback dismisses it.
					 dialog = ProgressDialog.show(EditAddressFragment.this, "Updating",
					  "Please wait...", true);
					 	addaddress(metAddress1.getText().toString(),metAddress2.getText().toString(),metAddress3.getText().toString(),metPincode.getText().toString(),
						 metCity.getText().toString(),metDistrict.getText().toString(),metState.getText().toString());
				}
		});
	}


	public void addaddress(String sAddress1,String sAddress2,String sAddress3,String sPincode,String sCity,String District,String State)
	{
		// The customer id is read again from preferences on each call, with a single space as the
		// default when none is stored.
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sChemistID = sp.getString("customer-id-pref", " ");
		System.out.println("customer_id "+sChemistID);
		mSearch = new   WebSvcTask(null)  {
					
					@Override
					protected void onPostExecute(String sResult) {
				
						JSONObject jo = null;
					
					    // The dialog is dismissed before the result is handled, so it closes even
					    // when the request did not succeed. In that case nothing else is shown.
					    if (dialog.isShowing()) {
						dialog.dismiss();
					
					    }
						
						if ( hasSucceeded()) {
							
										String sData=getText();
										
							// If parsing fails, jo stays null. The explicit throw below then sends
							// it to the "cannot deliver" alert, which finishes the activity once
							// it is dismissed.
							try {
								jo=new JSONObject(sData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
									try {
										if (jo == null)
											throw new JSONException("Invalid response");
										
										// On success the activity finishes first, and then
										// AddressFragment's static loadAddresses reloads the list.
										if ("success".equals(jo.getString("status")) )  {
								
											finish();
											AddressFragment.loadAddresses();
											
										}
										else if ("error".equals(jo.getString("status")) )
										{
											String sMessage = jo.getString("message");
											  // An error status shows an alert only for this exact
											  // message. Any other error message leaves the screen
											  // with no feedback.
											  if( "Pincode is not Available".equals(sMessage))
											{
												 AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
												 .setTitle("Sorry").setMessage("We cannot deliver to this address")
				                                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();}})
											     .create();
										 ad.show();
											}

										}
										else
										{
											 // Any status other than success or error shows this
											 // alert.
											 AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
											 .setTitle("Error").setMessage("Error getting list")
		                                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();}})
											     .create();
										 ad.show();

										}
									} catch (JSONException ex) {
										 
										 AlertDialog ad = new AlertDialog.Builder(EditAddressFragment.this)
										 .setTitle("Sorry").setMessage("We cannot deliver to this address")
		                                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                                   @Override
										public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
												// Dismissing the parse-failure alert also closes the
												// edit screen.
												finish();
											}})
										     .create();
									       ad.show();
										}
							}
						

					}
				};
		mSearch
				.setGet("http://shop.example/Api.php")
				.setReadOnEnd()
					.addParam("method", "editAddress")	
				.addParam("customer_id", sChemistID)				
					.addParam("pincode", sPincode)
						.addParam("landmark", sAddress3)
							.addParam("address1", sAddress1)
							.addParam("address2",sAddress2)
						.addParam("city",District)
					.addParam("locality",sCity)
				.addParam("state",State)
				.addParam("address_id",address_id)
				.execute();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( wstDetail != null )
			wstDetail.cancel(true);
	}
}
