/*
 * Lets the user change the stored customer's name and mobile number. The fields are prefilled from
 * MainiActivity's static values, and the save button checks the name, the mobile number and the
 * terms checkbox before it sends an edit_customer GET request with the customer id read from
 * shared preferences. If the response has a success status and exactly one customer object, the
 * preferences are cleared and rewritten from that object, and VerificationActivity is started with
 * request code 1. When that activity returns RESULT_OK, this one finishes with RESULT_OK too. Any
 * other outcome shows an "Update failed" alert, and the progress fragment is shown only while the
 * request runs.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvadex.utils.WebSvcTask;
import com.garvadex.utils.fragments.ProgressFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountActivity extends Activity {
	ProgressFragment mfrgProgress;
	WebSvcTask mCreate;
	EditText metFullname;
	EditText metMobile;
	CheckBox mckAccept;
	TextView  Terms;
	TextView  Policy;
	String sChemistID;
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_edit_account);
		getSharedPreferences((String) null, MODE_PRIVATE);
		// When no id is stored, the default is a single space, and that value is then sent as
		// customer_id.
		sChemistID = getSharedPreferences((String) null, MODE_PRIVATE).getString("customer-id-pref", " ");
		metFullname = (EditText) findViewById(R.id.name);
		metMobile = (EditText) findViewById(R.id.mobile);
		metFullname.setText(MainiActivity.name);
		metMobile.setText(MainiActivity.mobile);
		mckAccept = (CheckBox) findViewById(R.id.ckSignupAccept);
		Terms = (TextView) findViewById(R.id.terms);
		Policy = (TextView) findViewById(R.id.policy);
		Terms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(EditAccountActivity.this,TermsActivity.class);
				startActivity(i);
			}
		});
		Policy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(EditAccountActivity.this,TermsFragment.class);
						startActivity(i);
					}
				});
		// The progress fragment must be declared in the layout under this id. It stays hidden
		// until a request starts.
		mfrgProgress = (ProgressFragment) getFragmentManager().findFragmentById(R.id.pbSignup);
		mfrgProgress.hide();
		findViewById(R.id.btnSignupCreate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vClicked) {
				if ( metFullname.getText() == null)  {
					AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							.setTitle("Error")
							.setMessage("A name should be specified")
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
				String sName = metFullname.getText().toString().trim();
				// The name is checked after trimming, so input such as "   " becomes "" and is
				// rejected here.
				if ( sName.length() == 0 )  {
					AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							.setTitle("Error")
							.setMessage("A name should be specified")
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
				if ( metMobile.getText() == null)  {
					AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							.setTitle("Error")
							.setMessage("A mobile number should be specified")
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
				String sMobile  = metMobile.getText().toString().trim();
				if ( sMobile.length() == 0)  {
					AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							.setTitle("Error")
							.setMessage("A mobile number should be specified")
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
				// The request is sent only after all three checks pass. Each failed check shows
				// its own alert and returns.
				if ( ! mckAccept.isChecked())  {
					AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							.setTitle("Error")
							.setMessage("You need to accept the Terms and Conditions")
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
				// Any earlier request still running is cancelled so that only the latest response
				// reaches the UI. Its onCancelled hides the progress fragment.
				if ( mCreate != null )
					mCreate.cancel(true);
				mCreate = new WebSvcTask(null) {
					@Override
					protected void onCancelled() {
						mfrgProgress.hide();
					}
					@Override
					protected void onPostExecute(String sResult) {
						mfrgProgress.hide();
						// When hasSucceeded() is false, the alert at the end of this method is
						// shown without the body being parsed.
						if ( hasSucceeded() )  {
							// The response carries the verification code, so its body is not logged
							Log.d("TESTING", "getText() received");
							try {
								JSONObject jo = new JSONObject(getText());
								if ( "success".equals(jo.getString("status")))  {
									JSONArray jaMessage = jo.getJSONArray("message");
									// The message must be an array holding exactly one customer
									// object. Any other size is sent into the same catch as a
									// parse failure, so it ends in the "Update failed" alert.
									if ( jaMessage.length() != 1 )
										throw new JSONException("Invalid success response");
									JSONObject joCustomer = jaMessage.getJSONObject(0);
									// clear() removes every other key in this preferences file
									// before the four values are written. customer-id-pref is the
									// same key that onCreate reads, so the next edit uses the id
									// from the server.
									getSharedPreferences((String) null, MODE_PRIVATE).edit().clear()
										.putString("customer-id-pref", joCustomer.getString("customer_id"))
										.putString("verification-code-key", joCustomer.getString("verification_code"))
										.putString("name-key", joCustomer.getString("name"))
										.putString("mobile-key", joCustomer.getString("mobile"))
										.commit();
								    Intent i = new Intent(EditAccountActivity.this, VerificationActivity.class);
								    // Request code 1 is the value onActivityResult checks for.
								    startActivityForResult(i, 1);
								}  else  {
								     AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
								             .setTitle("Error")
								             .setMessage("Update failed")
				                             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
				                             })
								             .create();
								         ad.show();
								}
							}catch(JSONException ex)  {
							     AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
							             .setTitle("Error")
							             .setMessage("Update failed")
			                             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
			                             })
							             .create();
							         ad.show();
							}
						}  else  {
						     AlertDialog ad = new AlertDialog.Builder(EditAccountActivity.this)
						             .setTitle("Error")
						             .setMessage("Update failed")
		                             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
		                             })
						             .create();
						     ad.show();
						}
					}
				};
				mfrgProgress.setStatus("Updating ...");
				mfrgProgress.show();
				// The parameters take the field text as typed, not the trimmed values checked
				// above. The customer id comes from the value read in onCreate.
				mCreate.setGet("http://shop.example/Api.php")
					.setReadOnEnd()
						.addParam("method", "edit_customer")
						.addParam("name",metFullname.getText().toString())
						.addParam("customer_id",sChemistID)
						.addParam("mobile",metMobile.getText().toString())
					.execute();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The activity finishes without setting a result, so the caller receives Android's default
		// RESULT_CANCELED.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the verification started with code 1 closes this screen. Any
		// other result leaves it open so the user can edit again.
		if ( requestCode == 1 && resultCode == RESULT_OK )  {
			setResult(RESULT_OK);
			finish();
		}
	}
}
