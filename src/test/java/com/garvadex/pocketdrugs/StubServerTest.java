package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvadex.stub.PharmacyServer;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test against a fresh pharmacy stand-in, reached through the JVM's
 * proxy setting as the app's URLs are left unchanged
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
	HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = PharmacyServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Lets the main looper run the replies of the app's background tasks until cond holds */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
				return ad != null && message.equals(String.valueOf(shadowOf(ad).getMessage()));
			}
		});
	}

	static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen that from asked for, checking it is the expected one */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent i = nextStarted(from);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	/** Signs a customer in, as the saved id and MainiActivity's copy of it */
	static void signIn(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit()
				.putString("customer-id-pref", id).commit();
		MainiActivity.sChemistID = id;
	}

	/** The text of a TextView in an activity or a view */
	static String text(Object v, int id) {
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
