/*
 * Collects the customer's advice for the chemist before the address step. onCreate copies the
 * stored order id into a static field, sets address_id to "1" and installs a process-wide crash
 * handler. The proceed button then saves the typed advice into the static value and opens
 * AddressActivity only when it is non-empty. The public static fields can be read by other classes
 * after this screen has run.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvadex.pocketdrugs.adapters.AddressAdapter;
import com.garvadex.utils.WebSvcTask;

public class UploadActivity extends Activity {

	 public static final int UPLOAD_ADDRESS_REQCODE = 1;
	 
	 
	SharedPreferences sp;

	EditText advice;
	TextView mPreferredTime1;
	TextView mPreferredTime2;
	TextView mPreferredTime3;

	AddressAdapter mAdapter;

	WebSvcTask mSearch;

	String id;
	public static String order_id;
	public static String address_id;
	public static String value;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		getActionBar().setTitle("Advise for Chemist");
		
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		order_id = sp.getString("customer-orderid-pref", " ");
		// Thread.setDefaultUncaughtExceptionHandler covers every thread in the process, not just
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UploadActivity.this));
		  System.out.println("order_id "+order_id);
		  address_id = "1";
		  findViewById(R.id.btnUploadProceed).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				advice = (EditText)findViewById(R.id.etUploadAdviseForChemist);
				// The advice is stored before validation, so an empty entry still overwrites value
				// with an empty string.
				value = advice.getText().toString();
				System.out.println("advice"+value);
				// Advice made only of spaces passes this check, since the text is not trimmed.
				if(advice.getText()==null||"".equals(advice.getText().toString())){
					AlertDialog ad = new AlertDialog.Builder(UploadActivity.this)
					.setTitle("advice invalid")
					.setMessage("A advice is not specified")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					ad.show();
				}
				else{
					Intent i = new Intent(UploadActivity.this,AddressActivity.class);
					startActivity(i);
				}
			}
		});
	
	
};
}
