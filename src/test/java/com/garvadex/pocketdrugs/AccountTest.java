/*
 * Robolectric tests that drive the account screens against the stub server by clicking their real
 * views: the account entries on home, sign-up followed by code verification, the validation
 * dialogs, password change, the notification switch, and server error replies. Each test seeds
 * shared preferences first, then checks the result in preferences, in the next started activity,
 * or in a dialog. Background requests are awaited with waitFor and waitForDialog rather than run
 * inline. Password results are checked by asking the server directly through the app's own
 * WebSvcTask.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garvadex.stub.Faults;
import com.garvadex.utils.WebSvcTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends StubServerTest {

	static SharedPreferences prefs() {
		// Tests seed and read keys in the preferences opened with a null name, so the app has to
		// read and write the same preferences.
		return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0);
	}

	static <T extends Activity> T start(Class<T> cls) {
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist when this returns.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String startedClass(Activity a) {
		// nextStarted can return null (see signUpThenVerifyCodeLogsIn), which would make this
		// throw NullPointerException.
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void myAccountShowsSavedDetailsAndOpensItsEntries() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").putString("name-key", "Asha Patil")
				.putString("mobile-key", "9876543210").commit();
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainAccount).performClick();
		// Runs the fragment transaction queued by the click, so the account views can be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Asha Patil", ((TextView) home.findViewById(R.id.userName)).getText().toString());
		TextView mobile = (TextView) home.findViewById(R.id.mobile);
		assertEquals("9876543210", mobile.getText().toString());

		mobile.performClick();
		assertEquals(EditAccountActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.Notification).performClick();
		assertEquals(SwitchActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.pwd).performClick();
		assertEquals(MyProfileChangePassword.class.getName(), startedClass(home));
	}

	@Test
	public void signUpThenVerifyCodeLogsIn() throws Exception {
		// The edit form is prefilled from these static fields, as the two assertions below show.
		MainiActivity.name = "Ravi";
		MainiActivity.mobile = "9000000001";
		EditAccountActivity edit = start(EditAccountActivity.class);
		assertEquals("Ravi", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		assertEquals("9000000001", ((EditText) edit.findViewById(R.id.mobile)).getText().toString());
		edit.findViewById(R.id.terms).performClick();
		assertEquals(TermsActivity.class.getName(), startedClass(edit));
		edit.findViewById(R.id.policy).performClick();
		assertEquals(TermsFragment.class.getName(), startedClass(edit));

		type(edit, R.id.name, "Ravi Kumar");
		((CheckBox) edit.findViewById(R.id.ckSignupAccept)).setChecked(true);
		edit.findViewById(R.id.btnSignupCreate).performClick();
		// The intent is held in a one-element array so the lambda can store what it finds.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(edit)) != null);
		assertEquals(VerificationActivity.class.getName(), next[0].getComponent().getClassName());
		// Sign-up stores what the stub server returns, id "2" and code "2409", together with the
		// edited name and the unchanged mobile.
		assertEquals("2", prefs().getString("customer-id-pref", null));
		assertEquals("2409", prefs().getString("verification-code-key", null));
		assertEquals("Ravi Kumar", prefs().getString("name-key", null));
		assertEquals("9000000001", prefs().getString("mobile-key", null));

		// Built from the captured intent, so the screen gets whatever extras sign-up set.
		VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, next[0]).setup().get();
		type(verify, R.id.etVerificationCode, "2409");
		verify.findViewById(R.id.btnVerificationVerify).performClick();
		waitFor(() -> verify.isFinishing());
		assertEquals("true", prefs().getString("loggedin-key", null));
		assertEquals(MainiActivity.class.getName(), startedClass(verify));
		// Returning the verification screen's result code to the edit screen makes the edit screen
		// finish.
		shadowOf(edit).receiveResult(next[0], shadowOf(verify).getResultCode(), null);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void editAccountAsksForNameMobileAndTerms() throws Exception {
		EditAccountActivity edit = start(EditAccountActivity.class);
		// Each case breaks one more check than the one before it, so validation runs name, then
		// mobile, then terms; a mobile of one space counts as missing.
		String[][] cases = { { "", "9000000001", "A name should be specified" },
				{ "Ravi", " ", "A mobile number should be specified" },
				{ "Ravi", "9000000001", "You need to accept the Terms and Conditions" } };
		for (String[] c : cases) {
			type(edit, R.id.name, c[0]);
			type(edit, R.id.mobile, c[1]);
			edit.findViewById(R.id.btnSignupCreate).performClick();
			waitForDialog(c[2]);
		}
		// mCreate stays null, so none of the failing cases started a request.
		assertNull(edit.mCreate);
	}

	@Test
	public void verificationChecksCodeAndHandlesOtherReplies() throws Exception {
		// The stored code is compared locally: "1234" is rejected while mVerify stays null, and
		// "4821" goes on to the server.
		prefs().edit().putString("customer-id-pref", "1").putString("verification-code-key", "4821").commit();
		VerificationActivity verify = start(VerificationActivity.class);
		EditText code = (EditText) verify.findViewById(R.id.etVerificationCode);
		// Only the class bits are compared, so variation flags such as hidden input do not affect
		// the check.
		assertEquals(InputType.TYPE_CLASS_NUMBER, code.getInputType() & InputType.TYPE_MASK_CLASS);
		verify.findViewById(R.id.btnVerificationVerify).performClick();
		waitForDialog("A code should be specified");
		code.setText("1234");
		verify.findViewById(R.id.btnVerificationVerify).performClick();
		waitForDialog("Invalid code specified");
		assertNull(verify.mVerify);

		verify.findViewById(R.id.tvVerificationResendCode).performClick();
		// Resend reuses the mVerify field for its task, and its text is read only after that task
		// has finished.
		waitFor(() -> verify.mVerify.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(verify.mVerify.getText().contains("\"status\":\"success\""));

		// customer 1 is verified already: the app goes home all the same
		code.setText("4821");
		verify.findViewById(R.id.btnVerificationVerify).performClick();
		waitFor(() -> verify.isFinishing());
		assertEquals(MainiActivity.class.getName(), startedClass(verify));
	}

	@Test
	public void changePasswordIsHeldByServer() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").commit();
		MyProfileChangePassword screen = start(MyProfileChangePassword.class);
		type(screen, R.id.etChangePasswordOldPswd, "secret");
		type(screen, R.id.etChangePasswordNewPswd, "n3w pass");
		type(screen, R.id.etChangePasswordRetypeNewPswd, "n3w pass");
		screen.findViewById(R.id.btnChangePasswordSet).performClick();
		waitForDialog("Password Updated Successfully");
		// Pressing the positive button on the success dialog is what leads home; the idle lets its
		// handler run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainiActivity.class.getName(), startedClass(screen));

		// the server holds the new password: ask it with the app's own task
		assertTrue(changePass("secret", "x").contains("\"status\":\"error\""));
		// Succeeding with "n3w pass" also sets the server password to "x".
		assertTrue(changePass("n3w pass", "x").contains("\"status\":\"success\""));
	}

	static String changePass(String oldPass, String newPass) {
		// doInBackground is called directly on the test thread, so the request runs synchronously
		// without AsyncTask scheduling; on success the password changes to newPass.
		WebSvcTask task = new WebSvcTask(null).setPost("http://www.shop.example/Api.php?method=change_pass").setReadOnEnd()
				.addParam("customer_id", "1").addParam("old_pass", oldPass).addParam("new_pass", newPass);
		task.doInBackground();
		return task.getText();
	}

	@Test
	public void changePasswordAsksForEveryFieldAndMatchingRetype() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").commit();
		MyProfileChangePassword screen = start(MyProfileChangePassword.class);
		// The leading space in the first message is part of the expected text. The cases cover an
		// empty old, new or retyped password, then a mismatch.
		String[][] cases = { { "", "a", "a", " OldPassword is not specified" },
				{ "secret", "", "a", "A password is not specified" },
				{ "secret", "a", "", "A password is not specified" },
				{ "secret", "a", "b", "The retyped password does not match the new password" } };
		for (String[] c : cases) {
			// The reset makes waitForDialog match only the dialog from this click, not the
			// previous case's.
			ShadowAlertDialog.reset();
			type(screen, R.id.etChangePasswordOldPswd, c[0]);
			type(screen, R.id.etChangePasswordNewPswd, c[1]);
			type(screen, R.id.etChangePasswordRetypeNewPswd, c[2]);
			screen.findViewById(R.id.btnChangePasswordSet).performClick();
			waitForDialog(c[3]);
		}
		// dialog stays null, so none of the four cases got past validation.
		assertNull(screen.dialog);
	}

	@Test
	public void notificationSwitchShowsAndSavesSetting() throws Exception {
		// The setting is stored as the string "true" or "false", not as a boolean.
		prefs().edit().putString("noti-key", "true").commit();
		SwitchActivity screen = start(SwitchActivity.class);
		Switch sw = (Switch) screen.findViewById(R.id.switch1);
		assertTrue(sw.isChecked());
		// Each click toggles the switch and writes the new value at once.
		sw.performClick();
		assertEquals("false", prefs().getString("noti-key", null));
		sw.performClick();
		assertEquals("true", prefs().getString("noti-key", null));
	}

	@Test
	public void verificationErrorRepliesShowAnErrorAndStay() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").putString("verification-code-key", "4821").commit();
		// The two failure shapes are a JSON error reply and a body that is not JSON; each must
		// show its own message and leave the screen open.
		String[][] cases = { { "{\"status\":\"error\",\"message\":\"Invalid code\"}", "Verification failed" },
				{ "Service unavailable", "Could not read server response" } };
		for (String[] c : cases) {
			Faults.answer(mServer, "verification", c[0]);
			// A new screen is used for each case, so one case's state cannot carry into the next.
			VerificationActivity verify = start(VerificationActivity.class);
			type(verify, R.id.etVerificationCode, "4821");
			verify.findViewById(R.id.btnVerificationVerify).performClick();
			waitForDialog(c[1]);
			assertFalse(verify.isFinishing());
			assertNull(nextStarted(verify));
		}
	}

	@Test
	public void failedAccountEditKeepsTheSavedCustomer() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").putString("name-key", "Asha Patil").commit();
		// Because the edit reply is an error, the saved id and name must stay as seeded.
		Faults.answer(mServer, "edit_customer", "{\"status\":\"error\",\"message\":\"Not Updated\"}");
		EditAccountActivity edit = start(EditAccountActivity.class);
		type(edit, R.id.name, "Asha");
		type(edit, R.id.mobile, "9876543210");
		((CheckBox) edit.findViewById(R.id.ckSignupAccept)).setChecked(true);
		edit.findViewById(R.id.btnSignupCreate).performClick();
		waitForDialog("Update failed");
		assertEquals("1", prefs().getString("customer-id-pref", null));
		assertEquals("Asha Patil", prefs().getString("name-key", null));
	}

	@Test
	public void wrongOldPasswordIsNotReportedAsUpdated() throws Exception {
		prefs().edit().putString("customer-id-pref", "1").commit();
		MyProfileChangePassword screen = start(MyProfileChangePassword.class);
		type(screen, R.id.etChangePasswordOldPswd, "wrong");
		type(screen, R.id.etChangePasswordNewPswd, "n3w pass");
		type(screen, R.id.etChangePasswordRetypeNewPswd, "n3w pass");
		screen.findViewById(R.id.btnChangePasswordSet).performClick();
		waitForDialog("Password not updated");
		// Success with "secret" proves the old password is unchanged; this call then sets it to
		// "x".
		assertTrue(changePass("secret", "x").contains("\"status\":\"success\""));
	}
}
