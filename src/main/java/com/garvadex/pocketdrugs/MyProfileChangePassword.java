/*
 * Lets a logged-in customer change their password through a single button handler. The handler
 * checks old, new and retyped fields in that order, and each empty field stops it with its own
 * alert. It then reads the customer id from the null-named preferences; with no id it shows an
 * alert and finishes. If new and retyped passwords match, it shows a progress dialog and posts the
 * change with a WebSvcTask whose onPostExecute dismisses that dialog and reports the outcome.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.garvadex.utils.WebSvcTask;

public class MyProfileChangePassword extends Activity {
	EditText metOldPassword, metNewPassword, metRetypeNewPassword;
	Button mbtnChangePassword;
	ImageView mImage;
	String mPhotoFile;
	/**
	 * Shown just before the task starts and dismissed in both branches of onPostExecute.
	 */
	ProgressDialog dialog;
	/**
	 * Re-read on every button press; null means no customer is logged in.
	 */
	String sChemistID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile_changepassword);
		getSharedPreferences((String) null, MODE_PRIVATE);
		getActionBar().setTitle("Change Password");

		metOldPassword = (EditText) findViewById(R.id.etChangePasswordOldPswd);
		metNewPassword = (EditText) findViewById(R.id.etChangePasswordNewPswd);
		metRetypeNewPassword = (EditText) findViewById(R.id.etChangePasswordRetypeNewPswd);
		mbtnChangePassword = (Button) findViewById(R.id.btnChangePasswordSet);

		mbtnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A field passes when its text is non-null and not empty; whitespace alone passes.
				if ((metOldPassword.getText() != null) && !"".equals(metOldPassword.getText().toString())) {
					if ((metNewPassword.getText() != null) && !"".equals(metNewPassword.getText().toString())) {
						if ((metRetypeNewPassword.getText() != null) && !"".equals(metRetypeNewPassword.getText().toString())) {
							getSharedPreferences((String) null, MODE_PRIVATE);
							SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
							sChemistID=sp.getString("customer-id-pref", null);
							// finish() runs straight after show() without waiting for OK; the OK
							// button then opens MainiActivity.
							if (sChemistID == null) {
								AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
										.setTitle("No customer logged in")
										.setMessage("Quit the application and login")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent i = new Intent(MyProfileChangePassword.this, MainiActivity.class);
												startActivity(i);
											}
										})
										.create();
								ad.show();
								finish();
							}
							else {
								// Exact, case-sensitive comparison; only a match sends a request.
								if (metNewPassword.getText().toString().equals(metRetypeNewPassword.getText().toString())) {
									dialog = ProgressDialog.show(MyProfileChangePassword.this, "Update Password", "Please wait...", true);
									WebSvcTask task = new WebSvcTask(null) {
										@SuppressWarnings("deprecation")
										@Override
										public void onPostExecute(String sResult) {
											// Success needs both hasSucceeded() and the reply text
											// containing "success" with its double quotes, as a
											// JSON string value would have.
											if (this.hasSucceeded() && getText().contains("\"success\"")) {
												if (dialog.isShowing()) {
													dialog.dismiss();
												}
												
												AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
														.setTitle("Change Password ")
														.setMessage("Password Updated Successfully")
														.setPositiveButton("OK", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																Intent i = new Intent(MyProfileChangePassword.this,MainiActivity.class);
																startActivity(i);

															}
														})
														.create();
												ad.show();
											}
											else {
												if (dialog.isShowing()) {
													dialog.dismiss();
												}
												// hasSucceeded() picks the wording: true with no
												// "success" in the reply reads "Password not
												// updated", false reads "Could not connect to
												// server".
												AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
														.setTitle(this.hasSucceeded() ? "Change Password " : "Network Error")
														.setMessage(this.hasSucceeded() ? "Password not updated" : "Could not connect to server")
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
									// Sends customer_id (read again, defaulting to ""), old_pass
									// and new_pass as parameters; the retyped password is only
									// checked locally and never sent.
									task.setPost("http://www.shop.example/Api.php?method=change_pass").setReadOnEnd().addParam("customer_id",sp.getString("customer-id-pref", "")).addParam("old_pass", metOldPassword.getText().toString()).addParam("new_pass", metNewPassword.getText().toString()).execute();
								}
								else {
									AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
											.setTitle("New password error")
											.setMessage("The retyped password does not match the new password")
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
						}
						else {
							// Empty retyped password; same title and message as the empty
							// new-password case below.
							AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
									.setTitle("Password empty")
									.setMessage("A password is not specified")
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
					else {
						AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
								.setTitle("Password empty")
								.setMessage("A password is not specified")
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
				else {
					// Reached when the old-password field is empty, the first check made.
					AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
							.setTitle("OldPassword invalid")
							.setMessage(" OldPassword is not specified")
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
		});

	}
	
}
