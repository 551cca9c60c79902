/*
 * Fragment that loads a customer's orders from the server and shows them through OrderListAdapter,
 * with an empty-state layout when none come back. onCreateView stores the application context and
 * the views in static fields, then starts OrderListView with MainiActivity.sChemistID as the
 * customer id. The static task reaches the views only through those fields. Each JSON order
 * becomes a map under the five static keys, which the adapter reads back.
 */
package com.garvadex.pocketdrugs;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvadex.PocketTrack.OrderListAdapter;
import com.garvadex.PocketTrack.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderList extends Fragment implements View.OnClickListener{

	public static ArrayList<HashMap<String, String>> UpdatesHmList;
	/**
	 * These values are both map keys and JSON field names, and the parser uses matching literals,
	 * so changing one here alone breaks the lookups in OrderListAdapter.
	 */
	public static String Order_Id="order_id";
	public static String Order_Date="date";
	public static String Order_PDate="processed_on";
	public static String Order_Status= "status";
	public static String Cancel_Reason = "reason";
	
	static Context mCtx;
	
	private Context appContext;
	private Dialog dialog;
	static ListView listView;
	
	static OrderListAdapter adapter;
	static LinearLayout li;
	static ProgressBar progress;
	String sChemistID;
	SharedPreferences sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// The adapter and the toasts receive this application context; the adapter adds
		// FLAG_ACTIVITY_NEW_TASK, which starting an activity from this context needs.
		mCtx = getActivity().getApplicationContext();
		
		View rootView = inflater.inflate(R.layout.activity_orderlist, container, false);
		
		// Route uncaught exceptions to the app's handler
		Thread.setDefaultUncaughtExceptionHandler (new ExceptionHandler (mCtx));
		li = (LinearLayout)rootView. findViewById(R.id.emptyElement);  
		listView = (ListView)rootView. findViewById(R.id.lvOrderList);
		// Recreated each time the view is built, so orders from an earlier load are not kept.
		UpdatesHmList = new ArrayList<HashMap<String, String>>();
		progress = (ProgressBar) rootView.findViewById(R.id.orderLoading);

		new OrderListView().execute(MainiActivity.sChemistID);
		Button or = (Button) rootView.findViewById(R.id.btnReorderr);
		or.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				
				Intent intent = new Intent(
						getActivity(),
						MainiActivity.class);
				
				startActivity(intent);
				// Commits a transaction with no operations in it; only the started intent has any
				// effect.
				ft.commit();
			}
		});
		return rootView;

	}
	
	
	private void initComponent() {
	}
	
	/**
	 * Static, so it holds no fragment reference and works only through the static fields set in
	 * onCreateView.
	 */
	public static class OrderListView extends AsyncTask<String, Void, String> {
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
			OrderListName.add(new BasicNameValuePair("customer_id", params[0]));
			
			String result = Utility.postParamsAndfindJSON(
					"http://pharmacy-api.example/api.php?method=getOrderList", OrderListName);

			OrderListName.clear();
		
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (progress.getVisibility() == View.VISIBLE)
				progress.setVisibility(View.GONE);
			
			// A null reply gets a toast, and neither the adapter nor the empty view is set.
			if (result==null) {
				Toast.makeText(mCtx,
						"Check Network.",
						Toast.LENGTH_LONG).show();
			}
			else {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					
					if (status.contains("success") || message.contains("msg")) {
						JSONObject jsonRootObject = new JSONObject(result);
						JSONArray jsonMainNode = jsonRootObject.getJSONArray("message");
						int len = jsonMainNode.length();
						for (int i = 0; i < len; i++) {
							JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("order_id", jsonChildNode.getString("order_id").toString());
							map.put("date", jsonChildNode.getString("date").toString());
							map.put("processed_on", jsonChildNode.getString("processed_on").toString()); 
							map.put("status", jsonChildNode.getString("status").toString());
							// Every order must carry all five fields; a missing one throws
							// JSONException and ends parsing, keeping the orders added before it.
							map.put("reason", jsonChildNode.getString("reason").toString());
							UpdatesHmList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				adapter = new OrderListAdapter(mCtx, UpdatesHmList);
				listView.setAdapter(adapter);
				// Set after the adapter, so an empty list, including one left by a failed parse,
				// shows emptyElement instead of rows.
				listView.setEmptyView(li);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
