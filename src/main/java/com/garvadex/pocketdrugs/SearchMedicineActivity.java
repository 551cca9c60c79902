package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.garvadex.pocketdrugs.adapters.SearchMedicineAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search-as-you-type medicine list; each search result is appended to the shared static MedList.
 */
public class SearchMedicineActivity extends Activity {

	/**
	 * Static and shared, but initComponent() replaces it with a new list on every onCreate.
	 */
	public static ArrayList<HashMap<String, String>> MedList;
	ListView listView;
	SearchMedicineAdapter adapter;
	String SearchText;
	int mPage;
	ProgressBar progress;
	AsyncTask<String, Void, String> mSearch;

	/**
	 * Each key is both the JSON field read from the reply and the map key the adapter reads.
	 */
	public static String DMedicine_Name="brand_name";
	public static String DMed_Total="mrp";
	public static String DMed_Company ="company";
	public static String DMed_Price = "unit_price";
	public static String DMed_PackSize = "pack";
	public static String DMed_Molecule= "molecule";
	public static String DMed_Type= "type";

	SearchView search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_medicine);

		initComponent();
		
		search = (SearchView) findViewById(R.id.searchView1);
		search.setQueryHint("Type Brand or Molecule");
		// Opens the search box already expanded and focused, with the keyboard forced visible
		// below.
		search.onActionViewExpanded();
		search.setIconifiedByDefault(true);
		search.setFocusable(true);
		search.setIconified(false);
		search.requestFocusFromTouch();
		search.performClick();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		mPage = 1;
		
		final Handler mHandler = new Handler();
		
		search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) 
			{
				SearchText=query;
				// Clears the list, drops any pending delayed search and cancels the running task.
				// A cancelled AsyncTask does not reach onPostExecute, so an older reply cannot
				// append to the new list.
				MedList.clear();
				mHandler.removeCallbacksAndMessages(null);
				if(mSearch!=null) mSearch.cancel(true);
				mSearch = new MedicineListDis().execute(query);
				
				// Returning false lets SearchView carry out its default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) 
			{
				MedList.clear();
				SearchText=newText;
				
				// search only after typing has paused
				mHandler.removeCallbacksAndMessages(null);
				// Each keystroke resets a 1500 ms timer. Typing five letters quickly sends one
				// request 1.5 s after the last letter.
				mHandler.postDelayed(userStoppedTyping, 1500); 
				
				return false;
			}
			
			 Runnable userStoppedTyping = new Runnable() {

			        public void run() {
			            MedList.clear();
			            if(mSearch!=null) mSearch.cancel(true);
			            mSearch = new MedicineListDis().execute(SearchText);
			        }
			    };
		});
		
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	private void initComponent() {
		listView = (ListView)findViewById(R.id.lvMedicineListal);
		MedList = new ArrayList<HashMap<String, String>>();
		progress = (ProgressBar)findViewById(R.id.orderstatusLoadingDel);

	}
	public class MedicineListDis extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(progress.getVisibility()!= View.VISIBLE)
				progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(final String... params) {
			ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();
			System.out.println("Post data info is"+params[0]);
			OrderListName.add(new BasicNameValuePair("medicine",params[0]));
			final String result = com.garvadex.PocketTrack.Utility
			       .postParamsAndfindJSON("http://medshop.example/api.php?method=" + "searchMedicine",
			           OrderListName);
			OrderListName.clear();
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {

			if(progress.getVisibility() == View.VISIBLE){
				progress.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.line)).setVisibility(View.VISIBLE);
			}
			// A null reply is treated as a network failure, and the adapter is left as it was.
			if(result==null)
			{
				Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
				return;
			}

			if(mPage!=-1){
				try {
					final JSONObject json = new JSONObject(result);

					final String status = json.getString("status");
					final String message = json.getString("message");
					// Either test passes, but "message" must still parse as an array. Otherwise
					// the exception is only printed and no items are added.
					if (status.contains("success") || message.contains("msg")) {
						final JSONArray jsonMainNode = new JSONObject(result).getJSONArray("message");
						final int len = jsonMainNode.length();
						for (int i = 0; i < len; i++) {
							final JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
							final HashMap<String, String> map = new HashMap<String, String>();
							// Each item needs all seven fields. A missing field throws and stops
							// the loop, so the items already added stay in the list.
							map.put(DMedicine_Name, jsonChildNode.getString(DMedicine_Name).toString());
							map.put(DMed_Company, jsonChildNode.getString(DMed_Company).toString());
							map.put(DMed_Total, jsonChildNode.getString(DMed_Total).toString());
							map.put(DMed_Molecule, jsonChildNode.getString(DMed_Molecule).toString());
							map.put(DMed_Type, jsonChildNode.getString(DMed_Type).toString());
							map.put(DMed_PackSize, jsonChildNode.getString(DMed_PackSize).toString());
							map.put(DMed_Price, jsonChildNode.getString(DMed_Price).toString());
							MedList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A new adapter wraps the same shared MedList after every handled reply, including
				// one that failed to parse.
				adapter = new SearchMedicineAdapter(SearchMedicineActivity.this, MedList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if(mPage!=-1){
					mPage = mPage + 1;
				}	
			}
		}
	}

}
