/*
 * Starts the app the way a launcher would, by resolving the manifest's launcher intent, and checks
 * that home loads the saved customer. It then checks home's buttons: two start activities and four
 * swap a fragment into flMainContainer. Other tests use launch() to open home.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends StubServerTest {

	/** Starts the activity that the manifest's launcher intent names, as a launcher would */
	static Activity launch() throws Exception {
		// setPackage limits resolution to this app's launcher activity.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.garvadex.pocketdrugs");
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		return Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
	}

	@Test
	public void launcherStartsHomeWhoseButtonsOpenEveryJob() throws Exception {
		// The saved preferences are expected to appear in MainiActivity's static fields:
		// customer-id-pref as sChemistID, name-key as name.
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit()
				.putString("customer-id-pref", "1").putString("name-key", "Asha").putString("mobile-key", "98").commit();
		Activity home = launch();
		assertTrue(home instanceof MainiActivity);
		assertEquals("1", MainiActivity.sChemistID);
		assertEquals("Asha", MainiActivity.name);

		home.findViewById(R.id.btnMainUpload).performClick();
		assertEquals(PhotoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.btnMainSearch).performClick();
		assertEquals(SearchMedicineActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		int[] buttons = { R.id.btnMainOrders, R.id.btnMainAddresses, R.id.btnMainAccount, R.id.btnMainAbout };
		// The arrays run in parallel: button i must leave fragment i in the container.
		Class<?>[] fragments = { Activity_OrderList.class, AddressFragment.class, MyAccount.class, AboutAppFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Commits the fragment transaction before the container is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(fragments[i], home.getFragmentManager().findFragmentById(R.id.flMainContainer).getClass());
		}
	}
}
