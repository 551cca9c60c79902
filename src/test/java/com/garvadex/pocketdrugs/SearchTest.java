/*
 * Tests the medicine search, the substitutes list and the medicine list against the local server.
 * search sets the query without submitting, then advances the main looper's fake clock to pass the
 * screen's typing pause, and polls until the reply hides the progress view. rows lays the ListView
 * out so getChildAt returns real row views. Further tests cover an unreachable server, success
 * replies without rows served through Faults.answer, and a newer search dropping older pending and
 * in-flight ones.
 */
package com.garvadex.pocketdrugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.garvadex.stub.Faults;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends StubServerTest {

	/** Types text into the search box and lets the screen's pause and the server's reply run */
	static void search(final Activity a, String text) throws Exception {
		((SearchView) a.findViewById(R.id.searchView1)).setQuery(text, false);
		final View progress = a.findViewById(R.id.orderstatusLoadingDel);
		// After 1000 ms the progress view must still be GONE, and after another 500 ms the search
		// has started, so the screen's pause ends between 1000 and 1500 ms after typing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("searched before the pause", View.GONE, progress.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The search runs in the background; the progress view leaving VISIBLE marks that its
		// reply has been handled.
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
	}

	/** The rows the list shows, laid out as on screen */
	static ListView rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvMedicineListal);
		// Without populateItems the ListView has no laid-out children and getChildAt returns null.
		shadowOf(lv).populateItems();
		return lv;
	}

	static Activity openSearch() throws Exception {
		Activity home = LauncherTest.launch();
		home.findViewById(R.id.btnMainSearch).performClick();
		return follow(home, SearchMedicineActivity.class);
	}

	@Test
	public void searchByBrandShowsItsDetailsAndNoMatchLeavesListEmpty() throws Exception {
		Activity a = openSearch();
		search(a, "dolo");
		ListView lv = rows(a);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("Dolo", text(row, R.id.txtmedName));
		assertEquals("Micro Labs", text(row, R.id.txtmedQty));
		assertEquals("`33.00", text(row, R.id.txtmedAmount));
		assertEquals("15", text(row, R.id.units));
		assertEquals("Tablet", text(row, R.id.pack));
		assertEquals("Composition: Paracetamol", text(row, R.id.composition));

		// A query matching nothing leaves zero rows.
		search(a, "zzz");
		assertEquals(0, rows(a).getCount());
	}

	@Test
	public void tappingAResultListsSubstitutesWithPriceDifference() throws Exception {
		Activity a = openSearch();
		search(a, "Crocin");
		rows(a).getChildAt(0).performClick();
		Activity m = follow(a, Moleculelist.class);
		View top = m.getWindow().getDecorView();
		assertEquals("Crocin", text(top, R.id.txtmedName));
		assertEquals("Pack Mrp: `30.00", text(top, R.id.txtmedAmount));
		assertEquals("GSK Consumer", text(top, R.id.txtmedQty));
		assertEquals("Pack Size: 15 units", text(top, R.id.composition));
		assertEquals(2.0f, Moleculelist.Selling_price, 0.0001f);

		final ListView lv = (ListView) m.findViewById(R.id.lvMedicineListal);
		// The substitutes load asynchronously after the screen opens, so wait for the adapter
		// before laying out rows.
		waitFor(() -> lv.getAdapter() != null);
		rows(m);
		// The percents match a difference from Crocin's 30.00 pack price; for example, Dolo at
		// 33.00 gives (33 - 30) / 30 = 10.0%.
		String[][] expected = { { "Crocin", "0.0%" }, { "Calpol", "-6.7%" }, { "Dolo", "10.0%" } };
		assertEquals(expected.length, lv.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(lv.getChildAt(i), R.id.txtmedName));
			assertEquals(expected[i][1], text(lv.getChildAt(i), R.id.percentt));
		}
	}

	@Test
	public void medicineListRowsShowBrandCompanyAndPrice() throws Exception {
		Activity a = Robolectric.buildActivity(ActivityMedicineList.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lvMedicineListal);
		waitFor(() -> lv.getAdapter() != null);
		rows(a);
		assertFalse(lv.getCount() == 0);
		View row = lv.getChildAt(0);
		assertEquals("Ciplox", text(row, R.id.txtmedName));
		assertEquals("Cipla", text(row, R.id.txtmedQty));
		assertEquals("45.00", text(row, R.id.txtmedAmount));
	}

	@Test
	public void unreachableServerSaysCheckNetwork() throws Exception {
		Activity a = openSearch();
		// Binding port 0 gets a free port and closing it leaves nothing listening, so proxied
		// requests are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		search(a, "Crocin");
		assertEquals("Check Network.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successReplyWithoutRowsLeavesEachListEmpty() throws Exception {
		String noRows = "{\"status\":\"success\",\"message\":\"No rows\"}";
		// Only searchMedicine answers success with a plain-string message; other methods are
		// served from a fresh seed store.
		Faults.answer(mServer, "searchMedicine", noRows);
		Activity a = openSearch();
		search(a, "dolo");
		assertEquals(0, rows(a).getCount());
		// The medicine list is expected to stay empty under the same fault.
		Activity list = Robolectric.buildActivity(ActivityMedicineList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lvMedicineListal);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getCount());

		// answer replaces the root handler, so from here on only medicine_molecule is faulted and
		// searchMedicine is answered normally again.
		Faults.answer(mServer, "medicine_molecule", noRows);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Moleculelist.class).putExtra("molecule", "Paracetamol")
				.putExtra("pack_size", "15").putExtra("mrp", "30.00").putExtra("type", "Tablet")
				.putExtra("brandname", "Crocin").putExtra("company", "GSK Consumer");
		Activity m = Robolectric.buildActivity(Moleculelist.class, i).setup().get();
		final ListView subs = (ListView) m.findViewById(R.id.lvMedicineListal);
		waitFor(() -> subs.getAdapter() != null);
		assertEquals(0, subs.getCount());
	}

	@Test
	public void newSearchDropsThePendingAndInFlightOnes() throws Exception {
		Activity a = openSearch();
		SearchView sv = (SearchView) a.findViewById(R.id.searchView1);
		final View progress = a.findViewById(R.id.orderstatusLoadingDel);
		// Setting the query without submitting starts the typing pause; 1500 ms lets it pass and
		// send the "dolo" search.
		sv.setQuery("dolo", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// the typing search for "dolo" is in flight, and a pause of typing pending, when "Crocin" is submitted
		sv.setQuery("Crocin", true);
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
		ListView lv = rows(a);
		// Only Crocin's result shows, so the late "dolo" reply did not replace it.
		assertEquals(1, lv.getCount());
		assertEquals("Crocin", text(lv.getChildAt(0), R.id.txtmedName));

		// Point the proxy at a closed port and let time pass: if a dropped search still ran, it
		// would fail and toast "Check Network.", so no toast and the unchanged row count show that
		// none did.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(a).getCount());
	}
}
