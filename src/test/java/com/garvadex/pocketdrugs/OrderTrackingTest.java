/*
 * Robolectric tests for the order tracking screens against the stub server, where customer 1 has
 * seeded orders 101 to 105: placed, approved, dispatched, delivered and canceled. A row is found
 * by its order id and tapped, and follow starts the screen it asked for, which is then checked.
 * Totals are worked out from subtotal and discount, either flat or percent. Faults swaps the
 * getOrderList, getOrderDetails or getMedicineDetails reply for error or odd-shaped messages to
 * check the screens still load.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvadex.PocketTrack.Activity_OrderApproved;
import com.garvadex.PocketTrack.Activity_OrderDelivered;
import com.garvadex.PocketTrack.Activity_OrderDispatched;
import com.garvadex.PocketTrack.Activity_OrderPlaced;
import com.garvadex.PocketTrack.Activity_Order_Cancel;
import com.garvadex.PocketTrack.Activity_ReOrder;
import com.garvadex.stub.Faults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderTrackingTest extends StubServerTest {

	/** The PocketTrack order list screen of a customer */
	static Activity orderList(String id) {
		signIn(id);
		// Fully qualified, because an unqualified Activity_OrderList here means the pocketdrugs
		// class used as home's fragment.
		return Robolectric.buildActivity(com.garvadex.PocketTrack.Activity_OrderList.class).setup().get();
	}

	/** The order list's row of an order, once the list has loaded */
	static View row(Activity a, String id) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.lvOrderList);
		// The adapter is set only once the list reply has been handled.
		waitFor(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.txtOrderid).equals(id))
				return v;
		}
		// Fails the test if no row shows the id.
		throw new AssertionError("no row " + id);
	}

	/** Taps the row of an order (or its Reorder button) and starts the screen it asks for */
	static Activity open(Activity list, View tapped, Class<? extends Activity> expected) {
		tapped.performClick();
		return follow(list, expected);
	}

	static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ordersButtonListsTheSeededOrders() throws Exception {
		signIn("1");
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainOrders).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String[] ids = { "101", "102", "103", "104", "105" };
		// Colours follow the order of ids; only 104 (i == 3), the delivered one, shows Reorder.
		String[] colours = { "#d600a3", "#ff8f43", "#0000ff", "#40b000", "#FF0000" };
		for (int i = 0; i < ids.length; i++) {
			View r = row(home, ids[i]);
			assertEquals(Color.parseColor(colours[i]), ((TextView) r.findViewById(R.id.txtOrderStatus)).getCurrentTextColor());
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, r.findViewById(R.id.btnReorder).getVisibility());
		}
		View placed = row(home, "101");
		assertEquals("2024-03-05 09:30:00", text(placed, R.id.txtOrderDateTime));
		// "Not Available" fills the second date when an order has none, while 102 has one.
		assertEquals("Not Available", text(placed, R.id.txtOrderDateTime2));
		assertEquals("Placed", text(placed, R.id.txtOrderStatus));
		assertEquals("2024-03-04 12:15:00", text(row(home, "102"), R.id.txtOrderDateTime2));
	}

	@Test
	public void orderListShowsEmptyViewAndUnreachableServer() throws Exception {
		Activity none = orderList("99");
		ListView lv = (ListView) none.findViewById(R.id.lvOrderList);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.emptyElement).getVisibility());
		// Stopping the server with no delay makes the next list load fail, which is reported by
		// toast.
		mServer.stop(0);
		orderList("1");
		waitForToast("Check Network.");
	}

	@Test
	public void rowsOpenPlacedCanceledAndApprovedScreens() throws Exception {
		Activity list = orderList("1");
		Activity placed = open(list, row(list, "101"), Activity_OrderPlaced.class);
		assertEquals("101", text(placed, R.id.txtOidpla));
		assertEquals("2024-03-05 09:30:00", text(placed, R.id.txtOidDateTimepla));
		Activity canceled = open(list, row(list, "105"), Activity_Order_Cancel.class);
		assertEquals("105", text(canceled, R.id.txtOidcl));
		assertEquals("2024-02-28 08:40:00", text(canceled, R.id.txtOidDateTimecl));
		assertEquals("We do not deliver schedule X or Narotic Drugs", text(canceled, R.id.txtReason));
		Activity approved = open(list, row(list, "102"), Activity_OrderApproved.class);
		waitForText(approved, R.id.txtAMName, "Shree Medical");
		assertEquals("9822001122", text(approved, R.id.txtAcon));
		// The subtotal is 179.5, and row 1 shows its amount unformatted as "119.50".
		assertEquals("179.5", text(approved, R.id.txtTotalamountdisa));
		ListView meds = (ListView) approved.findViewById(R.id.lvMedicineLista);
		waitFor(() -> meds.getAdapter() != null);
		assertEquals(2, meds.getAdapter().getCount());
		View m = meds.getAdapter().getView(1, null, meds);
		assertEquals("Azithral", text(m, R.id.txtmedName));
		assertEquals("1", text(m, R.id.txtmedQty));
		assertEquals("119.50", text(m, R.id.txtmedAmount));
	}

	@Test
	public void flatAndPercentDiscountTotals() throws Exception {
		Activity list = orderList("1");
		Activity approved = open(list, row(list, "102"), Activity_OrderApproved.class);
		// With a flat discount, 179.5 - 50 = 129.5.
		waitForText(approved, R.id.txtAP, "129.5");
		assertEquals("50", text(approved, R.id.txtDiscounta));
		Activity dispatched = open(list, row(list, "103"), Activity_OrderDispatched.class);
		// With a percent discount, 10.0% of a 500 subtotal is 50.0, leaving 450.0.
		waitForText(dispatched, R.id.txtApp, "450.0");
		assertEquals("Shree Medical", text(dispatched, R.id.txtPharmacyName));
		assertEquals("50.0", text(dispatched, R.id.txtDiscount));
		assertEquals("10.0%", text(dispatched, R.id.txtDType));
	}

	@Test
	public void deliveredOrderIsRated() throws Exception {
		Activity list = orderList("1");
		Activity d = open(list, row(list, "104"), Activity_OrderDelivered.class);
		waitForText(d, R.id.txtMedicalNDel, "Care Chemists");
		RatingBar bar = (RatingBar) d.findViewById(R.id.ratingBar1);
		View post = d.findViewById(R.id.btnRatepost);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, post.getVisibility());
		post.performClick();
		// Checked straight after the click, with no wait: with no stars the screen shows the toast
		// without asking the server.
		assertEquals("Please select stars for Rating !", ShadowToast.getTextOfLatestToast());
		bar.setRating(4f);
		post.performClick();
		waitForToast("Thank you for Rating");
		ImageView star = (ImageView) d.findViewById(R.id.imgRatingStar);
		waitFor(() -> star.getVisibility() == View.VISIBLE);
		// A posted rating of 4 shows the star8 drawable and hides the rating bar.
		assertEquals(R.drawable.star8, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void reorderPlacesANewOrder() throws Exception {
		Activity list = orderList("1");
		Activity re = open(list, row(list, "104").findViewById(R.id.btnReorder), Activity_ReOrder.class);
		waitForText(re, R.id.txtReAP, "256.0");
		ListView meds = (ListView) re.findViewById(R.id.lvReMedicineLista);
		// Waits for both medicines to load, not just for the adapter to exist.
		waitFor(() -> meds.getAdapter() != null && meds.getAdapter().getCount() == 2);
		assertEquals("Dolo", text(meds.getAdapter().getView(0, null, meds), R.id.txtmedName));
		re.findViewById(R.id.btnCnfReorder).performClick();
		waitForToast("Your order placed.");
		// After confirming, the reorder screen opens the order list, which now has order 106 as
		// Placed.
		Activity orders = follow(re, com.garvadex.PocketTrack.Activity_OrderList.class);
		assertEquals("Placed", text(row(orders, "106"), R.id.txtOrderStatus));
	}

	@Test
	public void ordersTabWithoutOrderRowsShowsEmptyView() throws Exception {
		// The status is success, but the message is a string rather than a list of orders, so the
		// list is empty.
		Faults.answer(mServer, "getOrderList", "{\"status\":\"success\",\"message\":\"No orders yet\"}");
		signIn("1");
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainOrders).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView lv = (ListView) home.findViewById(R.id.lvOrderList);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.emptyElement).getVisibility());
	}

	@Test
	public void orderListSurvivesAPlainErrorMessage() throws Exception {
		Faults.answer(mServer, "getOrderList", "{\"status\":\"error\",\"message\":\"No msg\"}");
		Activity a = orderList("1");
		ListView lv = (ListView) a.findViewById(R.id.lvOrderList);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** Opens each status screen of order 102; for each, waits for its subtotal (if given) and its medicine rows */
	static void statusScreens(String subtotal, int medicines) throws Exception {
		// The arrays run in parallel: the subtotal view and medicine list of each screen, each
		// built directly with an "oid" extra.
		Class<?>[] screens = { Activity_OrderApproved.class, Activity_OrderDispatched.class, Activity_OrderDelivered.class, Activity_ReOrder.class };
		int[][] ids = { { R.id.txtTotalamountdisa, R.id.lvMedicineLista }, { R.id.txtTotalamountdis, R.id.lvMedicineList },
				{ R.id.txtTotalamountdisl, R.id.lvMedicineListal }, { R.id.txtReTotalamountdisa, R.id.lvReMedicineLista } };
		for (int i = 0; i < screens.length; i++) {
			Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), new Intent().putExtra("oid", "102")).setup().get();
			if (subtotal != null)
				waitForText(a, ids[i][0], subtotal);
			ListView meds = (ListView) a.findViewById(ids[i][1]);
			waitFor(() -> meds.getAdapter() != null);
			// The screen's name is the assertion message, so a failure shows which screen broke.
			assertEquals(screens[i].getSimpleName(), medicines, meds.getAdapter().getCount());
		}
	}

	@Test
	public void statusScreensSurviveFaultyReplies() throws Exception {
		// a blank discount: no totals, but the screen stays
		Faults.answer(mServer, "getOrderDetails", "{\"status\":\"success\",\"message\":[{\"order_id\":\"102\",\"discount\":\"\","
				+ "\"status\":\"Approved\",\"dis_type\":\"0\",\"date\":\"2024-03-04 11:00:00\",\"subtotal\":\"179.50\","
				+ "\"medical_name\":\"Shree Medical\",\"contact\":\"9822001122\",\"rating\":\"0\",\"is_rated\":0}]}");
		// With a blank discount, the subtotal still shows "179.50" exactly as sent.
		statusScreens("179.50", 2);
		// details or medicines as a plain message rather than a list
		Faults.answer(mServer, "getOrderDetails", "{\"status\":\"success\",\"message\":\"No details\"}");
		// Without usable details there is no subtotal to wait for, but the medicines still load.
		statusScreens(null, 2);
		Faults.answer(mServer, "getOrderDetails", "{\"status\":\"error\",\"message\":\"No msg\"}");
		statusScreens(null, 2);
		Faults.answer(mServer, "getMedicineDetails", "{\"status\":\"success\",\"message\":\"No details\"}");
		// With medicines given as a message, each screen shows zero rows while the subtotal still
		// appears as 179.5.
		statusScreens("179.5", 0);
	}
}
