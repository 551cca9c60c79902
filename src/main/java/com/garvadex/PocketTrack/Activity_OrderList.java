/*
 * Lists the customer's orders. On create it posts the stored customer id to getOrderList in the
 * background, turns each returned order into a map of id, order date, processed date, status and
 * cancel reason, and stores these in the static UpdatesHmList. It then binds that list to
 * OrderListAdapter and shows the empty element when there are no rows. The progress bar is visible
 * only while the request runs, and the reorder button simply closes this screen.
 */
package com.garvadex.PocketTrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderList extends Activity implements View.OnClickListener {

    ListView listView;
    SharedPreferences sp;
    String sChemistID;
    /**
     * Static, so it outlives any one activity instance; initComponent replaces it with a new empty
     * list on each onCreate, and OrderListView appends to it.
     */
    public static ArrayList<HashMap<String, String>> UpdatesHmList;
    private Dialog dialog;
    private Context appContext;
    ProgressBar progress;

    /**
     * Each of these strings is used both as a field name in every order JSON object and as a key
     * in the row map built from it.
     */
    public static String Order_Id = "order_id";
    public static String Order_Date = "date";
    public static String Order_PDate = "processed_on";
    public static String Order_Status = "status";
    public static String Cancel_Reason = "reason";

    OrderListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        sp = getSharedPreferences((String) null, MODE_PRIVATE);
        // When no id has been stored, the single-space default is what gets posted as customer_id.
        sChemistID = sp.getString("customer-id-pref", " ");
        appContext = Activity_OrderList.this;
        initComponent();
        // initComponent must run first, because the task's onPreExecute uses the progress bar it
        // assigns.
        new Activity_OrderList.OrderListView().execute(sChemistID);

        final Button or = (Button)findViewById(R.id.btnReorderr);
        or.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only closes the activity; no order is placed from here.
                finish();

            }
        });
    }

    private void initComponent() {
        listView = (ListView) findViewById(R.id.lvOrderList);
        UpdatesHmList = new ArrayList<HashMap<String, String>>();
        progress=(ProgressBar)findViewById(R.id.orderLoading);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public class OrderListView extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progress.getVisibility() != View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);  }
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> OrderListName = new ArrayList<>();
            System.out.println("Post data info is" + params[0]);
            // The request carries a single "customer_id" parameter.
            OrderListName.add(new BasicNameValuePair("customer_id", params[0]));
            String result = Utility.postParamsAndfindJSON("http://shop.example/api.php?method=getOrderList", OrderListName);
            OrderListName.clear();
            return result;
        }

        protected void onPostExecute(String result) {
            if(progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);   }
            // A null result is treated as a network failure; a toast is shown and no adapter is
            // set, so the empty view is not attached either.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // The response is accepted when status contains "success" or message contains
                    // "msg". The "message" field is then parsed as an array of orders, and a
                    // non-array value throws a JSONException that the catch below handles.
                    if (status.contains("success") || message.contains("msg")) {
                        JSONArray jsonMainNode = new JSONObject(result).getJSONArray("message");

                        int lenArray = jsonMainNode.length();
                        for (int jIndex = 0; jIndex < lenArray; jIndex++) {
                            JSONObject jsonChildNode;
                            jsonChildNode = jsonMainNode.getJSONObject(jIndex);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Activity_OrderList.Order_Id, jsonChildNode.getString(Order_Id).toString());
                            map.put(Activity_OrderList.Order_Date, jsonChildNode.getString(Order_Date).toString());
                            map.put(Activity_OrderList.Order_PDate, jsonChildNode.getString(Order_PDate).toString());
                            map.put(Activity_OrderList.Order_Status, jsonChildNode.getString(Order_Status).toString());
                            // getString throws if any of the five fields is missing. That stops
                            // the loop but keeps the orders already added.
                            map.put(Activity_OrderList.Cancel_Reason, jsonChildNode.getString(Cancel_Reason).toString());
                            Activity_OrderList.UpdatesHmList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // The adapter is bound even after a parse error or a failed status, showing only
                // the rows collected so far.
                adapter = new OrderListAdapter(Activity_OrderList.this, UpdatesHmList);
                listView.setAdapter(adapter);
                // With zero rows the list shows the emptyElement view instead.
                listView.setEmptyView(findViewById(R.id.emptyElement));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
