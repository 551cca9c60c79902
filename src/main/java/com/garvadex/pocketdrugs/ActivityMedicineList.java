/*
 * Searches medicines on the server and lists each hit as its brand name, company and MRP. onCreate
 * binds the views and creates the static MedList before it starts MedicineListDis with a fixed
 * search term, so the task finds both ready. The task shows the progress bar and posts the term
 * off the main thread. Back on the main thread, it parses the reply into maps under the three
 * static keys and hands MedList to a new MListAdapterDelivered.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvadex.PocketTrack.MListAdapterDelivered;
import com.garvadex.PocketTrack.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMedicineList extends Activity {
	MListAdapterDelivered adapter;
	ProgressBar progress;
	public static String DMedicine_Name="medicine_name";
	/**
	 * Replaced by initComponent on each onCreate, so each screen starts empty, and the task only
	 * appends to it.
	 */
	public static ArrayList<HashMap<String, String>> MedList;
	ListView listView;
	/**
	 * Stores the company value from the reply, while DMed_Total stores the mrp value.
	 */
	public static String DMed_Quantity="qty";
	public static String DMed_Total="total";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_medicine_list);
		initComponent();
		new MedicineListDis().execute("cip");
	
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_medicine_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void initComponent(){
		listView = (ListView) findViewById(R.id.lvMedicineListal);
		MedList = new ArrayList<HashMap<String, String>>();
		progress = (ProgressBar) findViewById(R.id.orderstatusLoadingDel);
	}
	public class MedicineListDis extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress.getVisibility() != View.VISIBLE) 
				progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();
			System.out.println("Post data info is" + params[0]);
			OrderListName.add(new BasicNameValuePair("medicine", params[0]));
			String result = Utility.postParamsAndfindJSON(
					"http://pharmacy-api.example/api.php?method=searchMedicine", OrderListName);
			OrderListName.clear();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Hidden before any parsing, so the bar goes away on every completion, including null
			// replies and parse errors.
			if (progress.getVisibility() == View.VISIBLE)
				progress.setVisibility(View.GONE);
			
			// A null reply gets a toast and no adapter, so the list keeps whatever it showed
			// before.
			if (result==null) {
				Toast.makeText(getApplicationContext(),
						"Check Network.",
						Toast.LENGTH_LONG).show();
			}
			else {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					
					// The loop runs only when status contains "success" or message contains "msg";
					// message is read as a string first and then again as an array of medicine
					// objects.
					if (status.contains("success") || message.contains("msg")) {
						JSONObject jsonRootObject = new JSONObject(result);
						JSONArray jsonMainNode = jsonRootObject.getJSONArray("message");
						int len = jsonMainNode.length();
						for (int i = 0; i < len; i++) {
							JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(DMedicine_Name, jsonChildNode.getString("brand_name").toString());
							map.put(DMed_Quantity, jsonChildNode.getString("company").toString());
							map.put(DMed_Total, jsonChildNode.getString("mrp").toString());
							MedList.add(map);
						}
					}
				} catch (JSONException e) {
					// A parse error stops the loop partway, and maps already added stay in MedList
					// and are still shown below.
					e.printStackTrace();
				}
				
				// A new adapter is built on every non-null completion, always over the same static
				// list.
				adapter =  new MListAdapterDelivered(ActivityMedicineList.this, MedList);
				listView.setAdapter(adapter);
			}
		}
	}
}
