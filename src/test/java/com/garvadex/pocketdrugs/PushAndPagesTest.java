/*
 * Exercises GCMIntentService and several simple screens. deliver builds an intent from an action
 * and key/value extras and runs the service's handleIntent on the test thread. Tests then read
 * what the service left behind: a saved preference, the app's last broadcast, or the notification
 * posted to NotificationManager. notificationFor expects exactly one notification per message and
 * cancels it, so calls stay independent. pages opens activities with given extras and checks the
 * text, dialog, or WebView content they show.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvadex.PocketTrack.Activity_OrderApproved;
import com.garvadex.PocketTrack.Activity_OrderDelivered;
import com.garvadex.PocketTrack.Activity_OrderDispatched;
import com.garvadex.PocketTrack.Activity_Order_Cancel;
import com.garvadex.gcmnotification.CommonGCMUtility;
import com.garvadex.gcmnotification.NotificationShow;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushAndPagesTest extends StubServerTest {
	/** Hands a GCM intent to the service as the host does */
	static void deliver(String action, String... extras) {
		Intent i = new Intent(action);
		// Extras are read in key, value pairs; an odd count makes extras[k + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		// handleIntent runs the service's handling synchronously, so its effects are visible as
		// soon as this returns.
		Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
	}

	static String lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the newest broadcast; with none sent, get(-1) throws IndexOutOfBoundsException.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(action, last.getAction());
		return last.getStringExtra(CommonGCMUtility.EXTRA_MESSAGE);
	}

	/** The one notification a message raised (then cleared) */
	static Notification notificationFor(String message) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(GCMIntentService.ACTION_RECEIVE, "message", message);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		// Cancelling empties the shadow's list, so the size check in the next call sees only that
		// call's notification.
		nm.cancelAll();
		return all.get(0);
	}

	@Test
	public void registrationIsSavedAndBroadcast() {
		deliver(GCMIntentService.ACTION_REGISTRATION, "registration_id", "reg-42");
		assertEquals("reg-42", RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0)
				.getString("REGISTRATION_ID", null));
		assertEquals("reg-42", lastBroadcast(CommonGCMUtility.REGISTRATION_SUCCESS));
	}

	@Test
	public void messageNotificationOpensTheOrderScreenItNames() {
		// Parallel arrays: message i should open screens[i] with oid i. For example, "Order 105
		// canceled" opens Activity_Order_Cancel with oid "105", and a message naming no order
		// opens MainiActivity with no oid extra.
		String[] messages = { "Your order 102 is Approved", "Order 105 canceled", "Order 103 Dispatched",
				"Order 104 delivered", "Welcome to PocketDrugs" };
		Class<?>[] screens = { Activity_OrderApproved.class, Activity_Order_Cancel.class,
				Activity_OrderDispatched.class, Activity_OrderDelivered.class, MainiActivity.class };
		String[] oids = { "102", "105", "103", "104", null };
		for (int i = 0; i < messages.length; i++) {
			Notification n = notificationFor(messages[i]);
			assertEquals("PocketDrugs", shadowOf(n).getContentTitle());
			assertEquals(messages[i], shadowOf(n).getContentText());
			// The pending intent's saved intent is what tapping the notification would start.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			// The message serves as the assertion label, so a failure names the case.
			assertEquals(messages[i], screens[i].getName(), tap.getComponent().getClassName());
			assertEquals(oids[i], tap.getStringExtra("oid"));
		}

		// Masking with sound | vibrate compares only those two default bits: "noti-key" set to
		// "false" gives both, and "true" gives neither.
		int sound = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		Context app = RuntimeEnvironment.getApplication();
		Utility.setSharedPreference(app, "noti-key", "false");
		assertEquals(sound, notificationFor("Order 102 Approved").defaults & sound);
		Utility.setSharedPreference(app, "noti-key", "true");
		assertEquals(0, notificationFor("Order 102 Approved").defaults & sound);
	}

	@Test
	public void deletedMessagesAndErrorsAreBroadcast() {
		// A deleted-messages notice with total 3 is broadcast as display text rather than posted
		// as a notification.
		deliver(GCMIntentService.ACTION_RECEIVE, "message_type", "deleted_messages", "total_deleted", "3");
		assertEquals("Server deleted 3 pending messages", lastBroadcast(CommonGCMUtility.DISPLAY_MESSAGE_ACTION));
		// A registration error is broadcast the same way, with the error code in the text.
		deliver(GCMIntentService.ACTION_REGISTRATION, "error", "ACCOUNT_MISSING");
		assertEquals("Received error: ACCOUNT_MISSING", lastBroadcast(CommonGCMUtility.DISPLAY_MESSAGE_ACTION));
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void pages() throws Exception {
		Activity a = open(NotificationShow.class, new Intent().putExtra("message", "Order 102 Approved"));
		assertEquals("Order 102 Approved", text(a, R.id.notifyMessageNoteDetail));

		a = open(NotifyMessageNoteItemActivity.class, new Intent()
				.putExtra(NotifyMessageNoteItemActivity.FIELD_DATED, "2024-03-04")
				.putExtra(NotifyMessageNoteItemActivity.FIELD_DETAIL, "Order dispatched"));
		assertEquals("2024-03-04", text(a, R.id.messageNoteDated));
		assertEquals("Order dispatched", text(a, R.id.messageNoteDetail));
		// With neither extra, the note screen shows a "Record does not exist" dialog instead.
		open(NotifyMessageNoteItemActivity.class, new Intent());
		assertEquals("Record does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		a = open(TermsActivity.class, new Intent());
		// TermsActivity loads the terms page into the terms WebView, and TermsFragment, opened
		// here as an activity, loads the privacy page into a view with the same id.
		assertEquals("http://www.app-host.example/terms/", shadowOf((WebView) a.findViewById(R.id.terms)).getLastLoadedUrl());
		a = open(TermsFragment.class, new Intent());
		assertEquals("http://www.app-host.example/privacy/", shadowOf((WebView) a.findViewById(R.id.terms)).getLastLoadedUrl());

		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainAbout).performClick();
		// The About click loads data into a terms WebView on the home screen; idle lets posted
		// work finish, and the full text is the failure label.
		shadowOf(Looper.getMainLooper()).idle();
		String about = shadowOf((WebView) home.findViewById(R.id.terms)).getLastLoadData().data;
		assertTrue(about, about.startsWith("You remember!!") && about.endsWith("Version Name:1.0"));

		a = open(OrdersActivity.class, new Intent());
		// OrdersActivity's content root holds exactly one child view.
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}
}
