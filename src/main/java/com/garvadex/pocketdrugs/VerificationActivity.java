/*
 * Checks a verification code against the one stored on the device, then confirms it with the
 * server and marks the customer as logged in. The verify button validates the input, compares the
 * codes and sends a GET with the customer id and code through a WebSvcTask. That task's callbacks
 * hide the progress fragment and act on the JSON reply. The resend link reuses the same mVerify
 * field and progress fragment for a resend request. Leaving with Back clears the logged-in flag
 * and still reports RESULT_OK.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garvadex.utils.WebSvcTask;
import com.garvadex.utils.fragments.ProgressFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends Activity {
	
	WebSvcTask mVerify;
	ProgressFragment mfrgProgress;
	EditText metCode;
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_verification);
		
		metCode = (EditText) findViewById(R.id.etVerificationCode);
		
		mfrgProgress = (ProgressFragment) getFragmentManager().findFragmentById(R.id.pbVerification);
		
		// The progress fragment stays hidden until a request starts, and each task's onPostExecute
		// and onCancelled hide it again.
		mfrgProgress.hide();
		
		findViewById(R.id.btnVerificationVerify).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces is rejected here, before any parsing.
				if(metCode.getText()==null || metCode.getText().toString().trim().length()==0)
				{
					AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
					.setTitle("Error")
					.setMessage("A code should be specified")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					ad.show();
					
				}
				else
				{
					
					SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
					
					// The entered code must match the one stored locally before it is sent to the server
					Integer iVerifyCode = Integer.valueOf(sp.getString("verification-code-key","-1"));
					Integer iVerifyTxtCode = Integer.valueOf(metCode.getText().toString());
					
					// Integer.equals compares values. For example, a stored "4821" and a typed
					// "04821" both become 4821 and match, while a missing stored code defaults to
					// -1.
					if(!iVerifyTxtCode.equals(iVerifyCode))
					{
					AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
					.setTitle("Error")
					.setMessage("Invalid code specified")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					ad.show();
					return;
					}
					
					// Cancels any earlier verify task still held in mVerify before it is replaced.
					if(mVerify!=null) mVerify.cancel(true); 
					
					mVerify = new WebSvcTask(null) {
						
						@Override
						protected void onCancelled() {
							mfrgProgress.hide();
						}
						
						@Override
						protected void onPostExecute(String sResult) {
							mfrgProgress.hide();
							// hasSucceeded decides between parsing the body from getText and
							// showing the connection error below.
							if(hasSucceeded())
							{
								Log.d("TESTING", "getText()="+getText());
								
								try {
									JSONObject jo = new JSONObject(getText());
									
									if("success".equals(jo.getString("status")))
									{
										
										JSONArray jaMessage = jo.getJSONArray("message");
										
										// A success reply must carry a message array of exactly
										// one customer object. Any other length is routed to the
										// catch and shown as an unreadable response.
										if(jaMessage.length() != 1)
										throw new JSONException("Invalid success response");
											
										JSONObject joCustomer = jaMessage.getJSONObject(0);
										
										// Replaces the stored customer id with the server's value
										// and sets loggedin-key to "true". commit writes these
										// before the next screen starts.
										getSharedPreferences((String) null, MODE_PRIVATE).edit()
										.putString("customer-id-pref", joCustomer.getString("customer_id"))
										.putString("loggedin-key", Boolean.TRUE.toString()).commit();
										
										// The result is set before finish so the calling activity
										// receives RESULT_OK.
										setResult(Activity.RESULT_OK);
										
										Intent i = new Intent(VerificationActivity.this, MainiActivity.class);
										startActivity(i);
										finish();
									}
									else
									if("error".equals(jo.getString("status")) && "Already Verified".equals(jo.getString("message"))){
									JSONArray jaMessage = jo.optJSONArray("message");
								   String message = jo.getString("message");
							
									if("Already Verified".equals(jo.getString("message"))) {
										
										Intent i = new Intent(VerificationActivity.this, MainiActivity.class);
										startActivity(i);
										finish();
								}
								}
									
								else {
										
										// Any other status ends here, including errors with a
										// different message.
										AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
										.setTitle("Error")
										.setMessage("Verification failed")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create();
										ad.show();
									}
								} catch (JSONException e) {
									AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
									.setTitle("Error")
									.setMessage("Could not read server response")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
									ad.show();
								}
							}
							else 
							{
								AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
								.setTitle("Error")
								.setMessage("Could not connect to server")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
								ad.show();
							}
						}
					};
					
					// The progress fragment is shown before execute so it covers the whole
					// request.
					mfrgProgress.setStatus("Updating status online");
					mfrgProgress.show();
					// The code is sent as typed, so "04821" goes to the server even though the
					// local match used 4821. customer_id falls back to "-1" when none is stored.
					mVerify.setGet("http://app-host.example/Api.php").setReadOnEnd()
					.addParam("method","verification")
					.addParam("customer_id", getSharedPreferences((String) null, MODE_PRIVATE).getString("customer-id-pref", "-1"))
					.addParam("verification_code", metCode.getText().toString())
					.execute();
					
				}
			}
		});
		
		findViewById(R.id.tvVerificationResendCode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mVerify is assigned without cancelling whatever task it held, so a running
				// verify request is no longer referenced here.
				mVerify = new WebSvcTask(null) {
					
					@Override
					protected void onCancelled() {
						mfrgProgress.hide();
					}
					
					@Override
					protected void onPostExecute(String sResult) {
						mfrgProgress.hide();
						// This check has no else branch, so a failed resend request only hides the
						// progress fragment and shows no message.
						if(hasSucceeded())
						{
							Log.d("TESTING", "getText()="+getText());
							
							try {
								JSONObject jo = new JSONObject(getText());
								
								// A successful resend shows nothing beyond hiding the progress
								// fragment, and a non-success status is reported as a verification
								// failure.
								if("success".equals(jo.getString("status")))
								{
								}
								else {
									AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
									.setTitle("Error")
									.setMessage("Verification failed")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}	
									}).create();
									ad.show();
								}
							} catch (JSONException e) {
								AlertDialog ad = new AlertDialog.Builder(VerificationActivity.this)
								.setTitle("Error")
								.setMessage("Could not read server response")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}	
								}).create();
								ad.show();
							}
						}
					}
				};
				
				mfrgProgress.setStatus("Updating status online");
				mfrgProgress.show();
				mVerify.setGet("http://app-host.example/Api.php").setReadOnEnd()
				.addParam("method","resend")
				.addParam("customer_id",getSharedPreferences((String) null, MODE_PRIVATE).getString("customer-id-pref"," "))
				.execute();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, so a caller can tell success from leaving only through
		// loggedin-key, which is reset to "false" here.
		getSharedPreferences((String) null, MODE_PRIVATE).edit().putString("loggedin-key", Boolean.FALSE.toString()).commit();
		setResult(Activity.RESULT_OK);
		finish();	
	}
}
