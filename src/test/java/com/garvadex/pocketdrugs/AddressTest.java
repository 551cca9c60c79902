/*
 * Robolectric tests for the address screens, reached two ways: from home (the AddressFragment
 * list, AddAddressActivity, EditAddressFragment) and from checkout (AddressActivity, EditAddress).
 * They run against the stub server, where customer 1 has one seeded address. Rows are checked by
 * building views straight from each list's adapter and comparing the seven-line address text.
 * Pincode look-ups fill district and state in the background, so the helpers wait for them before
 * saving. Faults replaces server replies with an HTML page to check each screen's error message.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.pocketdrugs.adapters.EditAddress;
import com.garvadex.stub.Faults;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends StubServerTest {
	/**
	 * Row text joins seven parts with CRLF: first line, second line, landmark, city, district,
	 * state, pincode.
	 */
	static final String SEEDED = "12 MG Road\r\nFlat 3, Sai Residency\r\nNear Clock Tower\r\nCamp\r\nPune\r\nMaharashtra\r\n411001";
	/**
	 * Only the landmark and city differ from SEEDED, matching the edits made by editAndSave.
	 */
	static final String EDITED = "12 MG Road\r\nFlat 3, Sai Residency\r\nOpp Park\r\nDeccan\r\nPune\r\nMaharashtra\r\n411001";
	/**
	 * The second line is empty because fillNew never sets it.
	 */
	static final String ADDED = "7 Marine Drive\r\n\r\nNear Gate\r\nColaba\r\nMumbai\r\nMaharashtra\r\n400001";
	/**
	 * Only the district and pincode differ from SEEDED, coming from the look-up in changePincode.
	 */
	static final String MOVED = "12 MG Road\r\nFlat 3, Sai Residency\r\nNear Clock Tower\r\nCamp\r\nMumbai\r\nMaharashtra\r\n400001";

	@Before
	public void customer() {
		// Every test runs as customer 1, who owns the seeded address.
		signIn("1");
	}

	/** Opens the addresses entry of home and waits for its list to have n rows */
	static ListView openList(Activity home, int n) throws Exception {
		home.findViewById(R.id.btnMainAddresses).performClick();
		// Runs the fragment transaction so lvAddress exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return waitRows((ListView) home.findViewById(R.id.lvAddress), n);
	}

	static ListView waitRows(final ListView lv, final int n) throws Exception {
		// Waits for at least n rows and then asserts exactly n, so extra rows fail the test
		// instead of hanging it.
		waitFor(() -> lv.getAdapter().getCount() >= n);
		assertEquals(n, lv.getAdapter().getCount());
		return lv;
	}

	static View row(ListView lv, int i) {
		// Builds a new row with no convertView; clicks on its buttons reach the adapter's
		// listeners.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.tvAddressItemFull)).getText().toString();
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String get(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Fills the add screen with a Mumbai address, waiting for the pincode look-up */
	static void fillNew(Activity add) throws Exception {
		set(add, R.id.etAddress1, "7 Marine Drive");
		set(add, R.id.etlandmark, "Near Gate");
		set(add, R.id.etCity, "Colaba");
		set(add, R.id.etPincode, "400001");
		// District and state come only from the pincode look-up, so the test waits for them before
		// the form is saved.
		waitForText(add, R.id.etDistrict, "Mumbai");
		assertEquals("Maharashtra", get(add, R.id.etState));
	}

	static void editAndSave(Activity edit) throws Exception {
		// The form is prefilled with the seeded address's fields.
		assertEquals("12 MG Road", get(edit, R.id.etAddress1));
		assertEquals("Near Clock Tower", get(edit, R.id.etlandmark));
		assertEquals("Camp", get(edit, R.id.etCity));
		assertEquals("411001", get(edit, R.id.etPincode));
		// The test waits for the district look-up before saving, so the saved district is the
		// looked-up one.
		waitForText(edit, R.id.etDistrict, "Pune");
		set(edit, R.id.etlandmark, "Opp Park");
		set(edit, R.id.etCity, "Deccan");
		edit.findViewById(R.id.btnNext2).performClick();
	}

	@Test
	public void listShowsCustomersAddresses() throws Exception {
		assertEquals(SEEDED, text(openList(LauncherTest.launch(), 1), 0));
	}

	@Test
	public void addFromListShowsNewAddressOnce() throws Exception {
		Activity home = LauncherTest.launch();
		ListView lv = openList(home, 1);
		home.findViewById(R.id.btnAddressAdd).performClick();
		// The add screen is built from the intent that the list's add button started.
		Activity add = Robolectric.buildActivity(AddAddressActivity.class, nextStarted(home)).setup().get();
		fillNew(add);
		add.findViewById(R.id.btnNext2).performClick();
		waitFor(add::isFinishing);
		// The same ListView gains the second row after the add screen finishes, and the seeded row
		// stays first.
		waitRows(lv, 2);
		assertEquals(SEEDED, text(lv, 0));
		assertEquals(ADDED, text(lv, 1));
	}

	@Test
	public void addRefusesMissingFieldsAndUndeliveredPincode() throws Exception {
		// Built without extras, so the screen starts with an empty form.
		Activity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		add.findViewById(R.id.btnNext2).performClick();
		// Validation runs in order: first address line, then pincode length (five digits is
		// invalid), then city. After that the server refuses 110001 even though the look-up filled
		// its district.
		waitForDialog("Address field 1 should be entered");
		set(add, R.id.etAddress1, "1 Janpath");
		set(add, R.id.etPincode, "11000");
		add.findViewById(R.id.btnNext2).performClick();
		waitForDialog("Pincode is invalid");
		set(add, R.id.etPincode, "110001");
		waitForText(add, R.id.etDistrict, "New Delhi");
		add.findViewById(R.id.btnNext2).performClick();
		waitForDialog("City field cannot be zero length");
		set(add, R.id.etCity, "Connaught Place");
		add.findViewById(R.id.btnNext2).performClick();
		waitForDialog("We cannot deliver to this address");
		assertFalse(add.isFinishing());
	}

	@Test
	public void editFromListStoresFieldsInPlace() throws Exception {
		Activity home = LauncherTest.launch();
		ListView lv = openList(home, 1);
		row(lv, 0).findViewById(R.id.btnAddressItemEdit).performClick();
		Intent i = nextStarted(home);
		// Editing from the home list starts EditAddressFragment, which is then built as an
		// activity.
		assertEquals(EditAddressFragment.class.getName(), i.getComponent().getClassName());
		Activity edit = Robolectric.buildActivity(EditAddressFragment.class, i).setup().get();
		editAndSave(edit);
		waitFor(edit::isFinishing);
		// The edit replaces the existing row's text and the count stays at 1, so no row is added.
		waitFor(() -> EDITED.equals(text(lv, 0)));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void editFromCheckoutStoresFieldsAndRelists() throws Exception {
		Activity select = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView lv = waitRows((ListView) select.findViewById(R.id.lvAddress), 1);
		assertEquals(SEEDED, text(lv, 0));
		row(lv, 0).findViewById(R.id.btnAddressItemEdit).performClick();
		Activity edit = Robolectric.buildActivity(EditAddress.class, nextStarted(select)).setup().get();
		editAndSave(edit);
		// On the checkout path, a successful edit shows a dialog, and its positive button restarts
		// AddressActivity.
		waitForDialog("Address Updated Sucessfully");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = nextStarted(edit);
		assertEquals(AddressActivity.class.getName(), i.getComponent().getClassName());
		Activity again = Robolectric.buildActivity(AddressActivity.class, i).setup().get();
		assertEquals(EDITED, text(waitRows((ListView) again.findViewById(R.id.lvAddress), 1), 0));
	}

	@Test
	public void addFromCheckoutShowsNewAddressOnSelectScreen() throws Exception {
		// With the static adapter cleared, the new row can only come from the select screen
		// reloading on the activity result.
		AddressFragment.mAdapter = null; // the addresses entry of home was never opened
		Activity select = Robolectric.buildActivity(AddressActivity.class).setup().get();
		waitRows((ListView) select.findViewById(R.id.lvAddress), 1);
		select.findViewById(R.id.btnAddressAdd).performClick();
		// The checkout add screen is started for a result, and RESULT_OK is passed back below.
		Intent i = shadowOf(select).getNextStartedActivityForResult().intent;
		Activity add = Robolectric.buildActivity(AddAddressActivity.class, i).setup().get();
		fillNew(add);
		add.findViewById(R.id.btnNext2).performClick();
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(select).receiveResult(i, Activity.RESULT_OK, null);
		ListView lv = waitRows((ListView) select.findViewById(R.id.lvAddress), 2);
		assertEquals(ADDED, text(lv, 1));
	}

	@Test
	public void deleteAsksThenRemovesRow() throws Exception {
		ListView lv = openList(LauncherTest.launch(), 1);
		row(lv, 0).findViewById(R.id.btnAddressItemDelete).performClick();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		// getMessage returns a CharSequence, so it is turned into a String before comparing.
		assertEquals("Are you sure want to delete address?", String.valueOf(shadowOf(ad).getMessage()));
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row is gone right after confirming, before the toast that follows the server's
		// reply.
		assertEquals(0, lv.getAdapter().getCount());
		waitFor(() -> "Address is deleted".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Changes the pincode to Mumbai's and leaves the field: district and state are looked up again */
	static void changePincode(Activity edit) throws Exception {
		waitForText(edit, R.id.etDistrict, "Pune");
		set(edit, R.id.etPincode, "400001");
		// requestFocus returns true only if focus moved; focusing the city next takes focus off
		// the pincode.
		assertTrue(edit.findViewById(R.id.etPincode).requestFocus());
		assertTrue(edit.findViewById(R.id.etCity).requestFocus());
		waitForText(edit, R.id.etDistrict, "Mumbai");
		assertEquals("Maharashtra", get(edit, R.id.etState));
		edit.findViewById(R.id.btnNext2).performClick();
	}

	@Test
	public void editFromListLooksUpChangedPincode() throws Exception {
		Activity home = LauncherTest.launch();
		ListView lv = openList(home, 1);
		row(lv, 0).findViewById(R.id.btnAddressItemEdit).performClick();
		// follow starts the activity the edit button asked for and returns it as the expected
		// class.
		changePincode(follow(home, EditAddressFragment.class));
		waitFor(() -> MOVED.equals(text(lv, 0)));
	}

	@Test
	public void editFromCheckoutLooksUpChangedPincode() throws Exception {
		Activity select = Robolectric.buildActivity(AddressActivity.class).setup().get();
		row(waitRows((ListView) select.findViewById(R.id.lvAddress), 1), 0).findViewById(R.id.btnAddressItemEdit).performClick();
		changePincode(follow(select, EditAddress.class));
		waitForDialog("Address Updated Sucessfully");
		// A new select screen loads the list again, which shows the server stored the new pincode.
		Activity again = Robolectric.buildActivity(AddressActivity.class).setup().get();
		assertEquals(MOVED, text(waitRows((ListView) again.findViewById(R.id.lvAddress), 1), 0));
	}

	/** Replies that are not JSON (an error page) get the screens' error messages, not a crash */
	@Test
	public void nonJsonRepliesShowErrorsOnHomeScreens() throws Exception {
		// Each Faults.answer below sends this HTML page for one server method.
		String page = "<html><body>Service unavailable</body></html>";
		Faults.answer(mServer, "getaddress", page);
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainAddresses).performClick();
		waitForDialog("You Dont have any Address with us");
		Faults.answer(mServer, "deleteAddress", page);
		ListView lv = openList(home, 1);
		row(lv, 0).findViewById(R.id.btnAddressItemDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A failed delete from home is reported with a toast, not a dialog.
		waitFor(() -> "Invalid Server Response".equals(ShadowToast.getTextOfLatestToast()));
		Faults.answer(mServer, "addaddress", page);
		Activity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		fillNew(add);
		add.findViewById(R.id.btnNext2).performClick();
		// A failed add shows the same message as a refused delivery.
		waitForDialog("We cannot deliver to this address");
	}

	@Test
	public void nonJsonRepliesShowErrorsOnCheckoutScreens() throws Exception {
		String page = "<html><body>Service unavailable</body></html>";
		Faults.answer(mServer, "deleteAddress", page);
		Activity select = Robolectric.buildActivity(AddressActivity.class).setup().get();
		row(waitRows((ListView) select.findViewById(R.id.lvAddress), 1), 0).findViewById(R.id.btnAddressItemDelete).performClick();
		// From checkout, a failed delete shows a dialog instead of a toast.
		waitForDialog("this address is not deleted");
		Faults.answer(mServer, "editAddress", page);
		select = Robolectric.buildActivity(AddressActivity.class).setup().get();
		row(waitRows((ListView) select.findViewById(R.id.lvAddress), 1), 0).findViewById(R.id.btnAddressItemEdit).performClick();
		// The untouched edit form is saved while editAddress returns the HTML page.
		follow(select, EditAddress.class).findViewById(R.id.btnNext2).performClick();
		waitForDialog("We cannot deliver to this address");
	}
}
