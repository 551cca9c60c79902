/*
 * Shows one order's details. The order id and processed date come from the launching intent, and
 * the id text is then posted by two independent background tasks: one fetches the order header and
 * the other fetches its medicine lines. The header task copies the returned fields into static
 * Constants fields and works out the payable amount from the discount type. The medicine task
 * appends rows to the static MedList, binds them to the adapter and stretches the list to its full
 * content height. Neither task reads the other's result, and only the medicine task drives the
 * progress bar.
 */
package com.garvadex.PocketTrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderDispatched extends Activity implements View.OnClickListener {

    ExpandableHeightListView listView;
    SharedPreferences sp;
    String sChemistID;
    /**
     * Static, so it outlives any one activity instance; initComponent replaces it with a new empty
     * list on every onCreate, before MedicineList appends rows to it.
     */
    public static ArrayList<HashMap<String, String>> MedList;
    private Dialog dialog;
    private Context appContext;
    private TextView txtOid, txtOdate;
    ProgressBar progress;

    /**
     * Each of these strings is used twice: as a field name in every medicine JSON object, and as a
     * key in the MedList row map built from that object.
     */
    public static String Medicine_Name = "medicine_name";
    public static String Med_Total = "total";
    public static String Med_Quantity = "qty";

    MedicineListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_dispatched);
        sp = getSharedPreferences((String) null, MODE_PRIVATE);
        // Falls back to a single space when the preference has never been stored.
        sChemistID = sp.getString("customer-id-pref", " ");
        appContext = Activity_OrderDispatched.this;
        txtOid = (TextView) findViewById(R.id.txtOidDisp);
        txtOdate = (TextView) findViewById(R.id.txtOidDateTimeDis);
        Intent intent = getIntent();
        if (intent != null) {
            // String.valueOf turns a null extra into the text "null", so a missing "oid" makes
            // "null" the id that is displayed and posted.
            txtOid.setText(String.valueOf(intent.getStringExtra("oid")));
            txtOdate.setText(String.valueOf(intent.getStringExtra("pDate")));
        }
        // The id is read back from the view it was just written to and trimmed, so both requests
        // post exactly the text on screen.
        String id= ((TextView) findViewById(R.id.txtOidDisp)).getText().toString().trim();
        // Must run before the tasks start, because MedicineList.onPreExecute uses the progress bar
        // that initComponent assigns.
        initComponent();
        new Activity_OrderDispatched.OrderListDiscription().execute(id);
        new Activity_OrderDispatched.MedicineList().execute(id);
    }

    private void initComponent() {
        listView = (ExpandableHeightListView) findViewById(R.id.lvMedicineList);
        MedList = new ArrayList<HashMap<String, String>>();
        progress=(ProgressBar)findViewById(R.id.orderstatusLoading);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the order header, then fills the discount, subtotal, pharmacy and contact views and
     * derives the order amount and amount payable.
     */
    public class OrderListDiscription extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> ProfileData = new ArrayList<>();
            System.out.println("Post data info is" + params[0]);
            // The request carries a single "order_id" parameter, which is the trimmed id from
            // onCreate.
            ProfileData.add(new BasicNameValuePair("order_id", params[0]));
            String result = Utility.postParamsAndfindJSON("http://shop.example/api.php?method=getOrderDetails", ProfileData);
            ProfileData.clear();
            return result;
        }

        protected void onPostExecute(String result) {
            // A null result is treated as a network failure; only a toast is shown and no view is
            // filled.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // The response is accepted when status contains "success" or message contains
                    // "msg". The "message" field is then read again as an array, and a non-array
                    // value throws a JSONException that the catch below handles.
                    if (status.contains("success") || message.contains("msg")) {
                        JSONObject json2 = new JSONObject(result);
                        JSONArray jsonMainNode = json2.getJSONArray("message");
                        int lenArray = jsonMainNode.length();
                        // Every entry overwrites the same static Constants fields, so with several
                        // entries only the last one reaches the views. An empty array leaves
                        // whatever the Constants fields already held.
                        for (int jIndex = 0; jIndex < lenArray; jIndex++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(jIndex);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("order_id", jsonChildNode.getString("order_id").toString());
                            map.put("discount", jsonChildNode.getString("discount").toString());
                            map.put("dis_type", jsonChildNode.getString("dis_type").toString());
                            map.put("status", jsonChildNode.getString("status").toString());
                            map.put("date", jsonChildNode.getString("date").toString());
                            map.put("subtotal", jsonChildNode.getString("subtotal").toString());
                            map.put("medical_name", jsonChildNode.getString("medical_name").toString());
                            map.put("contact", jsonChildNode.getString("contact").toString());

                            Constants.O_Oid = String.valueOf(map.get("order_id"));
                            Constants.O_discount = String.valueOf(map.get("discount"));
                            Constants.O_DiscountType = String.valueOf(map.get("dis_type"));
                            Constants.O_Status = String.valueOf(map.get("status"));
                            Constants.O_Date = String.valueOf(map.get("date"));
                            Constants.O_Subtotal = String.valueOf(map.get("subtotal"));
                            Constants.O_MedicalName = String.valueOf(map.get("medical_name"));
                            Constants.O_Contact = String.valueOf(map.get("contact"));

                        }
                        TextView txtDiscount=(TextView)findViewById(R.id.txtDiscount);
                        txtDiscount.setText(String.valueOf(Constants.O_discount));

                        TextView txtSubtotal=(TextView)findViewById(R.id.txtTotalamountdis);
                        txtSubtotal.setText(String.valueOf(Constants.O_Subtotal));

                        TextView txtPharmacy=(TextView)findViewById(R.id.txtPharmacyName);
                        txtPharmacy.setText(String.valueOf(Constants.O_MedicalName));

                        TextView txtContact=(TextView)findViewById(R.id.txtMobNumber);
                        txtContact.setText(String.valueOf(Constants.O_Contact));

                        TextView txtOrderAmount=(TextView)findViewById(R.id.txtOrderAmount);
                        TextView txtAmountPayable=(TextView)findViewById(R.id.txtApp);
                        TextView txtDiscountType=(TextView)findViewById(R.id.txtDType);

                        String discountType=String.valueOf(Constants.O_DiscountType);
                        // Total and discount are read back from the views just filled, so the
                        // arithmetic uses the server strings as text. A non-numeric value throws a
                        // NumberFormatException, which leaves the amount views empty.
                        String sTotalAmount =((TextView) findViewById(R.id.txtTotalamountdis)).getText().toString().trim();
                        String sDiscount =((TextView) findViewById(R.id.txtDiscount)).getText().toString().trim();

                        // The backtick prefix on the amounts below is drawn in this asset font.
                        final Typeface tf = Typeface.createFromAsset(getAssets(),"Rupee_Foradian.ttf");
                        float discount,TAmount,Amount;
                        discount = Float.parseFloat(sDiscount);
                        TAmount = Float.parseFloat(sTotalAmount);

                        // dis_type "0": flat discount amount, "1": percentage discount
                        if (discountType.equalsIgnoreCase("0")){
                            // Flat case example: subtotal 500 and discount 50 give 450.0. The
                            // order amount shows "` 450.0", the payable view shows "450.0" and the
                            // type view shows "` 50.0".
                            Amount= TAmount-discount;
                            String sDiscountAmount = String.valueOf(discount);
                            String Total = String.valueOf(Amount);

                            txtOrderAmount.setTypeface(tf);
                            txtOrderAmount.setText("` "+Total);

                            txtAmountPayable.setText(Total);

                            txtDiscountType.setTypeface(tf);
                            txtDiscountType.setText("` "+sDiscountAmount);

                        }
                        else if (discountType.equalsIgnoreCase("1")){
                            Log.e("==========","+++++++");
                            // Percentage case example: subtotal 200 and discount 10 give a
                            // deduction of 20.0 and a payable amount of 180.0. The discount view
                            // is overwritten with "20.0" and the type view shows "10.0%". Any
                            // other dis_type value leaves the three amount views unset.
                            float discountAmount=((TAmount * discount)/100) ;
                            float deduction=(TAmount * discount)/100;
                            float  payable=TAmount-deduction ;

                            String Total = String.valueOf(payable);
                            String sDiscountAmount = String.valueOf(discountAmount);

                            txtDiscount.setText(sDiscountAmount);

                            txtOrderAmount.setTypeface(tf);
                            txtOrderAmount.setText("` "+Total);

                            txtAmountPayable.setText(Total);

                            txtDiscountType.setText((String.valueOf(discount)+"%"));
                        }
                    }
                    else if (status.contains("error")) {
                        Toast.makeText(getApplicationContext(), "Details Not Found.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();

                }


            }
        }
    }


    /**
     * Fetches the order's medicine lines and shows them in the list. It is the only task that
     * shows and hides the progress bar.
     */
    public class MedicineList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Made visible before the request starts; onPostExecute hides it again whatever the
            // outcome.
            if(progress.getVisibility() != View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);  }
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> OrderListName = new ArrayList<>();
            System.out.println("Post data info is" + params[0]);
            OrderListName.add(new BasicNameValuePair("order_id", params[0]));
            String result = Utility.postParamsAndfindJSON("http://shop.example/api.php?method=getMedicineDetails", OrderListName);
            OrderListName.clear();
            return result;
        }

        protected void onPostExecute(String result) {
            // The bar is hidden before the result is checked, so it also goes away when the
            // request fails.
            if(progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);   }
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    if (status.contains("success") || message.contains("msg")) {
                        JSONArray jsonMainNode = new JSONObject(result).getJSONArray("message");

                        int lenArray = jsonMainNode.length();
                        for (int jIndex = 0; jIndex < lenArray; jIndex++) {
                            JSONObject jsonChildNode;
                            jsonChildNode = jsonMainNode.getJSONObject(jIndex);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws if any of the three fields is missing. That ends
                            // the loop but keeps the rows already added.
                            map.put(Activity_OrderDispatched.Medicine_Name, jsonChildNode.getString(Medicine_Name).toString());
                            map.put(Activity_OrderDispatched.Med_Quantity, jsonChildNode.getString(Med_Quantity).toString());
                            map.put(Activity_OrderDispatched.Med_Total, jsonChildNode.getString(Med_Total).toString());
                            // Rows are only appended. The list starts empty because initComponent
                            // recreated it in this onCreate.
                            Activity_OrderDispatched.MedList.add(map);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // The adapter is built even when the status test failed or parsing threw, so the
                // list shows whatever rows were parsed, possibly none.
                adapter = new MedicineListAdapter(Activity_OrderDispatched.this, MedList);
                listView.setAdapter(adapter);
                // Called after setAdapter because the height calculation needs the adapter
                // attached to the list.
                getListViewSize(listView);
            }
        }
    }

    /**
     * Fixes the list height to the sum of its rows. Each row is built with adapter.getView using
     * no recycled view, measured with unconstrained specs, and the divider gaps between rows are
     * added. Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. It returns
     * early when no adapter is attached.
     */
    void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        // sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // size the list view to show every item plus dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    @Override
    public void finish() {
        super.finish();
    }
}
