/*
 * Shows one approved order: it takes the order id and date from the launching intent, shows them,
 * and starts two background POST requests keyed by that id. The order-details response fills
 * shared Constants fields and the discount, subtotal, pharmacy and contact labels, then computes
 * the payable amount. The medicine-list response fills the static MedList rows, binds them to an
 * MListAdapterA, and stretches the list view to its full content height. initComponent must run
 * before the medicine task finishes, because that task appends to MedList and reads listView and
 * progress.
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

public class Activity_OrderApproved extends Activity implements View.OnClickListener {

    /**
     * Static, so the row list is shared by every instance of this activity; initComponent replaces
     * it with a new empty list on each onCreate.
     */
    public static ArrayList<HashMap<String, String>> MedList;
    /**
     * These three key names are the same strings that MedicineListA uses as keys in each row map.
     */
    public static String AMedicine_Name = "medicine_name";
    public static String AMed_Total = "total";
    public static String AMed_Quantity = "qty";
    MListAdapterA adapter;
    ExpandableHeightListView listView;
    SharedPreferences sp;
    String sChemistID;
    ProgressBar progress;
    private TextView txtOid;
    private TextView txtOdate;
    private Dialog dialog;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_approved);

        sp = getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // Falls back to a single space when no value is stored under this key.
        sChemistID = sp.getString("customer-id-pref", " ");
        appContext = this;

        txtOid = (TextView) findViewById(R.id.txtOidAppr);
        txtOdate = (TextView) findViewById(R.id.txtOidDateTime);

        Intent intent = getIntent();
        if (intent != null) {
            // String.valueOf on a missing extra yields the text "null", so a missing oid is shown
            // and later sent as "null".
            txtOid.setText(String.valueOf(intent.getStringExtra("oid")));
            txtOdate.setText(String.valueOf(intent.getStringExtra("pDate")));
        }
        // The id is read back from the label rather than the intent, so with a null intent the
        // request uses whatever text the layout gives this view.
        String s = ((TextView) findViewById(R.id.txtOidAppr)).getText().toString().trim();

        // Must come before the tasks start, since MedicineListA's callbacks use progress, listView
        // and MedList.
        initComponent();
        new OrderListDiscriptionA().execute(s);
        new MedicineListA().execute(s);
    }


    private void initComponent() {
        listView = (ExpandableHeightListView) findViewById(R.id.lvMedicineLista);
        MedList = new ArrayList<HashMap<String, String>>();
        progress = (ProgressBar) findViewById(R.id.orderstatusLoadingA);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sizes a list to the sum of its rows so it can sit fully expanded inside another scrolling
     * container; it does nothing if no adapter is set yet.
     */
    void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //measure every item to get the total height
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            // Zero for both specs means UNSPECIFIED, so each row reports its natural height
            // regardless of the parent width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //set the list view height to fit all items and dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one; for example, three 60px rows with
        // a 2px divider give 184. With no rows the result is the negative of the divider height.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }


    /**
     * Loads the order header, writes it into Constants, and derives the discount and payable
     * amounts from the subtotal and discount fields.
     */
    public class OrderListDiscriptionA extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> ProfileData = new ArrayList<NameValuePair>();

            System.out.println("Post data info is" + params[0]);

            ProfileData.add(new BasicNameValuePair("order_id", params[0]));

            // Runs off the UI thread; a null result is treated in onPostExecute as a network
            // failure.
            String Response = Utility.postParamsAndfindJSON("http://api-host.example/api.php?method=getOrderDetails", ProfileData);
            ProfileData.clear();

            return Response;
        }

        @Override
        protected void onPostExecute(String s) {

            if (s == null) {
                Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
            } else {

                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    String status = jsonResponse.getString("status");
                    String msg = jsonResponse.getString("message");


                    // The data branch is taken when the status contains "success" or when the
                    // message text contains "msg".
                    if (status.contains("success") || msg.contains("msg")) {
                        JSONObject jsonInfo = new JSONObject(s);
                        JSONArray jsonMainNode = jsonInfo.getJSONArray("message");
                        int lengthJsonArr = jsonMainNode.length();


                        for (int i = 0; i < lengthJsonArr; i++) {

                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("order_id", jsonChildNode.getString("order_id").toString());
                            map.put("discount", jsonChildNode.getString("discount").toString());
                            map.put("status", jsonChildNode.getString("status").toString());
                            map.put("dis_type", jsonChildNode.getString("dis_type").toString());
                            map.put("date", jsonChildNode.getString("date").toString());
                            map.put("subtotal", jsonChildNode.getString("subtotal").toString());
                            map.put("medical_name", jsonChildNode.getString("medical_name").toString());
                            map.put("contact", jsonChildNode.getString("contact").toString());

                            // These static fields are overwritten on every pass, so when the array
                            // has several entries the last one is what the labels show.
                            Constants.O_Oid = String.valueOf(map.get("order_id"));
                            Constants.O_discount = String.valueOf(map.get("discount"));
                            Constants.O_DiscountType = String.valueOf(map.get("dis_type"));
                            Constants.O_Status = String.valueOf(map.get("status"));
                            Constants.O_Date = String.valueOf(map.get("date"));
                            Constants.O_Subtotal = String.valueOf(map.get("subtotal"));
                            Constants.O_MedicalName = String.valueOf(map.get("medical_name"));
                            Constants.O_Contact = String.valueOf(map.get("contact"));
                        }

                        TextView txtDiscount = (TextView) findViewById(R.id.txtDiscounta);
                        txtDiscount.setText(String.valueOf(Constants.O_discount));

                        TextView txtSubtotal = (TextView) findViewById(R.id.txtTotalamountdisa);
                        txtSubtotal.setText(String.valueOf(Constants.O_Subtotal));

                        TextView txtPharmacy = (TextView) findViewById(R.id.txtAMName);
                        txtPharmacy.setText(String.valueOf(Constants.O_MedicalName));

                        TextView txtContact = (TextView) findViewById(R.id.txtAcon);
                        txtContact.setText(String.valueOf(Constants.O_Contact));


                        TextView txtOrderAmount = (TextView) findViewById(R.id.txtOrderAmounta);
                        TextView txtAmountPayable = (TextView) findViewById(R.id.txtAP);
                        TextView txtDiscountType = (TextView) findViewById(R.id.txtDTypeA);

                        String discountType = String.valueOf(Constants.O_DiscountType);
                        // The amounts are parsed back from the labels just set, so they are the
                        // trimmed subtotal and discount strings from the response.
                        String sTotalAmount = ((TextView) findViewById(R.id.txtTotalamountdisa)).getText().toString().trim();
                        String sDiscount = ((TextView) findViewById(R.id.txtDiscounta)).getText().toString().trim();
                        Typeface tf = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");


                        // A non-numeric value throws NumberFormatException here, which the catch
                        // below swallows; the discount, subtotal, pharmacy and contact labels are
                        // already filled by then, but the amount labels stay unset.
                        float discount = Float.parseFloat(sDiscount);
                        float TAmount = Float.parseFloat(sTotalAmount);

                        // Type "0" subtracts the discount as a flat amount: subtotal 200 with
                        // discount 10 gives 190.0 for both the order and payable labels.
                        if (discountType.equalsIgnoreCase("0")) {
                            float Amount = (TAmount - discount);
                            String sDiscountAmount = String.valueOf(discount);
                            String Total = String.valueOf(Amount);
                            txtOrderAmount.setTypeface(tf);

                            // The leading backtick is drawn with the typeface loaded from assets
                            // above.
                            txtOrderAmount.setText("`" + Total);
                            txtAmountPayable.setText(Total);

                            txtDiscountType.setTypeface(tf);
                            txtDiscountType.setText("` " + sDiscountAmount);

                        } else if (discountType.equalsIgnoreCase("1")) {
                            Log.e("==========", "+++++++");
                            float discountAmount = (TAmount * discount) / 100;
                            String Total = String.valueOf(TAmount - (TAmount * discount) / 100);
                            String sDiscountAmount = String.valueOf(discountAmount);
                            // Replaces the raw percentage shown in the discount label with the
                            // computed amount.
                            txtDiscount.setText(sDiscountAmount);
                            txtOrderAmount.setTypeface(tf);
                            txtOrderAmount.setText("` " + Total);
                            txtAmountPayable.setText(Total);
                            txtDiscountType.setText(String.valueOf(discount) + "%");

                        }
                    } else if (status.contains("error")) {
                        Toast.makeText(getApplicationContext(), "Details Not Found.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loads the order's medicine rows into MedList and binds them to the list, showing the
     * progress bar while the request runs.
     */
    public class MedicineListA extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading indicator before the request starts; onPostExecute hides it
            // whatever the outcome.
            if (progress.getVisibility() != View.VISIBLE)
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();

            System.out.println("Post data info is" + params[0]);

            OrderListName.add(new BasicNameValuePair("order_id", params[0]));

            String Response = Utility.postParamsAndfindJSON("http://api-host.example/api.php?method=getMedicineDetails", OrderListName);

            OrderListName.clear();

            return Response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Hidden first so the indicator goes away on the null, error and success paths alike.
            if (progress.getVisibility() == View.VISIBLE)
                progress.setVisibility(View.GONE);

            if (s == null) {
                Toast.makeText(getApplicationContext(), "Check Network.", Toast.LENGTH_LONG).show();
            } else {
                try {

                    JSONObject jsonResponse = new JSONObject(s);
                    String sta = jsonResponse.getString("status");
                    String msg = jsonResponse.getString("message");

                    // Uses the same success test as the order-details task; when it fails, no rows
                    // are added but the adapter is still bound below.
                    if (sta.contains("success") || msg.contains("msg")) {

                        JSONObject jsonInfo = new JSONObject(s);
                        JSONArray jsonMainNode = jsonInfo.getJSONArray("message");
                        int lengthJsonArr = jsonMainNode.length();

                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("medicine_name", jsonChildNode.getString("medicine_name").toString());
                            map.put("qty", jsonChildNode.getString("qty").toString());
                            map.put("total", jsonChildNode.getString("total").toString());

                            // Rows are appended to the static list, so this relies on
                            // initComponent having just reset it.
                            MedList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Binding happens even after a JSONException, using any rows parsed before the
                // failure.
                adapter = new MListAdapterA(Activity_OrderApproved.this, MedList);
                listView.setAdapter(adapter);

                // Called after setAdapter so the measurement sees the new rows.
                getListViewSize(listView);
            }

        }
    }

    @Override
    public void finish() {
        super.finish();

    }

}
