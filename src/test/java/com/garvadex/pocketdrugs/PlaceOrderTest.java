/*
 * Drives the order flow through Robolectric against the local pharmacy server that StubServerTest
 * starts, with customer 1 signed in before each test. The main test clicks its way from home
 * through photo, upload, address, review and placed screens, and follows each started intent with
 * follow. It counts the files in the photo folder of the cache dir along the way and finally
 * checks the order list. Other tests check the dialogs for missing advice or coupons, what a
 * refused upload keeps, how often each multipart field is sent, and that a photo that does not
 * decode is still listed.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.PocketTrack.Activity_OrderPlaced;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

public class PlaceOrderTest extends StubServerTest {
	/**
	 * Folder in the app's cache dir that the tests treat as the current order's photos; counting
	 * its entries shows photos added, deleted, or cleared after the order is placed.
	 */
	File mDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "current_order");

	@Before
	public void customer() {
		// signIn writes id 1 both to the default shared preferences and to
		// MainiActivity.sChemistID; refusedUploadSaysSoAndKeepsThePhotos calls this again to undo
		// its own customer id 99.
		signIn("1");
	}

	static void takePhoto(Activity photo) {
		photo.findViewById(R.id.btnPhotoTake).performClick();
		// The click must have started the camera intent; nextStarted pops it, so each takePhoto
		// call sees only its own request.
		Intent camera = nextStarted(photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Returns a 4x3 bitmap in the "data" extra, as a camera thumbnail result, then advances
		// the main looper one second of fake time so work the screen posts after the result runs.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Review_order review() {
		// Opens the review screen directly with the address and address id the address screen
		// would pass; setup runs create through resume.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Review_order.class)
				.putExtra("address", "12 MG Road").putExtra("address_id", "1");
		return Robolectric.buildActivity(Review_order.class, i).setup().get();
	}

	/**
	 * Called with an empty string to reach the screens' "not specified" checks.
	 */
	static void enter(Activity a, int edit, String text, int button) {
		((EditText) a.findViewById(edit)).setText(text);
		a.findViewById(button).performClick();
	}

	@Test
	public void photosAdviceAddressCouponUploadShowTheNewPlacedOrder() throws Exception {
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainUpload).performClick();
		PhotoActivity photo = follow(home, PhotoActivity.class);
		final ViewPager pager = (ViewPager) photo.findViewById(R.id.vpPhotoSelected);
		takePhoto(photo);
		takePhoto(photo);
		// Two photos give two files and two pager pages.
		assertEquals(2, mDir.list().length);
		assertEquals(2, pager.getAdapter().getCount());
		// findViewById returns the first delete button found among the pager's pages; its effect
		// only shows once the main looper has idled.
		pager.findViewById(R.id.ivPhotoDeleteImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mDir.list().length);
		assertEquals(1, pager.getAdapter().getCount());

		photo.findViewById(R.id.btnPhotoNext).performClick();
		UploadActivity upload = follow(photo, UploadActivity.class);
		enter(upload, R.id.etUploadAdviseForChemist, "Twice a day", R.id.btnUploadProceed);
		AddressActivity address = follow(upload, AddressActivity.class);
		final ListView list = (ListView) address.findViewById(R.id.lvAddress);
		// The address list loads in the background; polling stops once exactly one address for
		// customer 1 is shown.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row from the adapter; clicking its select
		// button must still start Review_order, as the follow below checks.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnAddressItemSelect).performClick();

		final Review_order review = follow(address, Review_order.class);
		// The delivery date is expected two days from today in Review_order.toddMMyy's format, so
		// it is computed from the clock rather than fixed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		assertEquals(Review_order.toddMMyy(c.getTime()), ((TextView) review.findViewById(R.id.dd)).getText().toString());
		assertTrue(((TextView) review.findViewById(R.id.add)).getText().toString().startsWith("12 MG Road"));
		enter(review, R.id.text, "FLAT50", R.id.apply);
		// The coupon check replies asynchronously, so the message view is polled; FLAT50 gives a
		// rupee amount, while SAVE10 in the next test gives a percent.
		waitForText(review, R.id.message, "You got Rs.50 discount for this address");

		review.findViewById(R.id.place_order).performClick();
		// The next screen starts only after the upload reply arrives, so poll with
		// peekNextStartedActivity, which leaves the intent for follow to pop.
		waitFor(() -> shadowOf(review).peekNextStartedActivity() != null);
		Activity_OrderPlaced placed = follow(review, Activity_OrderPlaced.class);
		assertEquals("106", ((TextView) placed.findViewById(R.id.txtOidpla)).getText().toString());
		assertTrue(((TextView) placed.findViewById(R.id.txtOidDateTimepla)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
		// Placing the order either removes the photo folder or empties it.
		assertTrue(!mDir.exists() || mDir.list().length == 0);

		home.findViewById(R.id.btnMainOrders).performClick();
		// The order list lives in the home screen's own hierarchy and loads asynchronously, so
		// wait until both the view and its adapter exist.
		waitFor(() -> home.findViewById(R.id.lvOrderList) != null
				&& ((ListView) home.findViewById(R.id.lvOrderList)).getAdapter() != null);
		ListView orders = (ListView) home.findViewById(R.id.lvOrderList);
		TextView id = (TextView) orders.getAdapter().getView(0, null, orders).findViewById(R.id.txtOrderid);
		TextView status = (TextView) orders.getAdapter().getView(0, null, orders).findViewById(R.id.txtOrderStatus);
		// The first row must be the order just placed, with the same id 106 as the placed screen.
		assertEquals("106", id.getText().toString());
		assertEquals("Placed", status.getText().toString());
	}

	@Test
	public void missingAdviceOrCouponIsAskedForAndCouponsAreChecked() throws Exception {
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
		enter(upload, R.id.etUploadAdviseForChemist, "", R.id.btnUploadProceed);
		// An empty advice only raises a dialog; nothing is started.
		waitForDialog("A advice is not specified");
		assertEquals(null, nextStarted(upload));

		Review_order review = review();
		// Three coupon cases in turn: empty, unknown, and a valid percent coupon.
		enter(review, R.id.text, "", R.id.apply);
		waitForDialog("Coupon is not specified");
		enter(review, R.id.text, "NOPE", R.id.apply);
		waitForDialog("Invalid Coupon Code");
		enter(review, R.id.text, "SAVE10", R.id.apply);
		waitForText(review, R.id.message, "You got 10 % discount for this address");
	}

	@Test
	public void refusedUploadSaysSoAndKeepsThePhotos() throws Exception {
		// Sets UploadActivity's static value directly, because this test skips the upload screen.
		UploadActivity.value = "Twice a day";
		mDir.mkdirs();
		File f = new File(mDir, "photo.jpg");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(new byte[] { 1, 2, 3 });
		fos.close();
		// Customer id 99 is expected to be refused by the server, so placing the order shows
		// "Upload failed".
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit()
				.putString("customer-id-pref", "99").commit();
		Review_order review = review();
		review.findViewById(R.id.place_order).performClick();
		waitForDialog("Upload failed");
		// A refused upload keeps the photo file and starts no screen.
		assertTrue(f.exists());
		assertEquals(null, nextStarted(review));

		f.delete();
		customer();
		// Without this reset, getLatestAlertDialog would still return the first "Upload failed"
		// dialog and the wait below would pass at once.
		ShadowAlertDialog.reset();
		review = review();
		review.findViewById(R.id.place_order).performClick();
		// With no photo and customer 1 back in place, the upload is still expected to fail.
		waitForDialog("Upload failed");
		assertEquals(null, nextStarted(review));
	}

	/**
	 * Counts occurrences of part as a literal, not a regex; limit -1 keeps trailing empty pieces,
	 * so pieces minus one equals matches. For example, count("a,b,", ",") splits into "a", "b", ""
	 * and returns 2.
	 */
	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void orderSendsItsDetailsOnceWithNoFolderOrSeveralPhotos() throws Exception {
		UploadActivity.value = "Twice a day";
		final StringBuffer body = new StringBuffer();
		mServer.removeContext("/");
		// Replaces the root handler: every request body is recorded as ISO-8859-1, one char per
		// byte, so binary file parts survive, and every reply is an error, so each placement ends
		// in the "Upload failed" dialog.
		mServer.createContext("/", ex -> {
			body.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			byte[] reply = "{\"status\":\"error\",\"message\":\"Upload failed\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		// First case: no photo folder at all.
		PhotoActivity.deleteDirectory(mDir);
		review().findViewById(R.id.place_order).performClick();
		waitForDialog("Upload failed");
		assertEquals(1, count(body.toString(), "name=\"customer_id\""));

		mDir.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			FileOutputStream fos = new FileOutputStream(new File(mDir, name));
			fos.write(new byte[] { 1, 2, 3 });
			fos.close();
		}
		// Clear the recorded body and the old dialog so the second case is counted and awaited on
		// its own.
		body.setLength(0);
		ShadowAlertDialog.reset();
		review().findViewById(R.id.place_order).performClick();
		waitForDialog("Upload failed");
		String sent = body.toString();
		// Two photos give two file parts, yet each form field is still sent exactly once.
		assertEquals(2, count(sent, "filename="));
		for (String param : new String[] { "customer_id", "address_id", "advice", "coupon_id" })
			assertEquals(param, 1, count(sent, "name=\"" + param + "\""));
	}

	@Test
	public void photoThatDoesNotDecodeIsListedWithoutCrashing() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a file that is no image decodes to null
		mDir.mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(mDir, "photo.jpg"));
		fos.write(new byte[] { 1, 2, 3 });
		fos.close();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		// Idle so the photo list the screen builds from the folder is in place before the pager is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) photo.findViewById(R.id.vpPhotoSelected);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("photo.jpg", text(pager, R.id.tvPhotoSelectedName));
	}
}
