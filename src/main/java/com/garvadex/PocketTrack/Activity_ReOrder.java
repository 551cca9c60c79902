/*
 * Shows one past order, named by the "oid" extra of the launching Intent, and lets the user place
 * it again. onCreate starts two background requests with that id. OrderListDiscription fetches the
 * order header, copies its fields into the static strings of Constants and fills the discount and
 * amount views. MedicineList fetches the medicine lines into the static MedList and binds them
 * through MedListReorderAdapter. The confirm button starts PostReOrder, which posts the same id to
 * the reorder method and on success opens Activity_OrderList; it shares one progress bar with
 * MedicineList, shown before each request and hidden after.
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
import android.widget.Button;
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

public class Activity_ReOrder extends Activity implements View.OnClickListener {

	/**
	 * Its height is set by getListViewSize to the sum of its row heights once the adapter is
	 * attached.
	 */
	ExpandableHeightListView listView;
	/**
	 * Static and public, so every instance of this screen shares one list; initComponent replaces
	 * it on each onCreate and MedicineList appends to it.
	 */
	public static ArrayList<HashMap<String, String>> MedList;
	MedListReorderAdapter adapter;
	/**
	 * Map keys for each medicine row; MedListReorderAdapter reads rows through these same static
	 * fields, so the keys written here and the keys read there stay in step.
	 */
	public static String ReMedicine_Name = "medicine_name";
	public static String ReMed_Total = "total";
	public static String ReMed_Quantity = "qty";
	private Context appContext;
	private String Oid;
	private TextView txtOid;
	private TextView txtOdate;
	private Dialog dialog;
	SharedPreferences sp;
	String sChemistID;
	ProgressBar progress;
	private Button re;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reorder);

		// The chemist id falls back to a single space when the key is absent.
		sp = getSharedPreferences((String) null, Context.MODE_PRIVATE);
		sChemistID = sp.getString(
				"customer-id-pref", " ");

		appContext = this;

		Intent i = getIntent();
		if (i != null) {
			// String.valueOf turns a missing extra into the text "null", and the tasks below then
			// post that text as the order id; Oid stays null only when there is no Intent.
			Oid = String.valueOf(i.getStringExtra("oid"));
		}

		// Must run before the tasks start: execute calls onPreExecute at once on this thread,
		// MedicineList's onPreExecute uses progress, and its onPostExecute appends to MedList.
		initComponent();

		new OrderListDiscription().execute(Oid);
		new MedicineList().execute(Oid);

		re = (Button) findViewById(R.id.btnCnfReorder);
		// Each tap starts a new PostReOrder, so two taps send two reorder requests for the same
		// id.
		re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new PostReOrder().execute(Oid);
			}
		});

	}

	private void initComponent() {
		listView = (ExpandableHeightListView) findViewById(R.id.lvReMedicineLista);

		MedList = new ArrayList<HashMap<String, String>>();
		progress = (ProgressBar) findViewById(R.id.progressReorder);

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Loads the medicine lines of the order and shows them in a list sized to fit every row.
	 */
	public class MedicineList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress.getVisibility() != View.VISIBLE) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();
			System.out.println("Post data info is" + params[0]);

			OrderListName.add(new BasicNameValuePair("order_id", params[0]));
			String url_chem_details = "http://pharmacy-api.example/api.php?method=getMedicineDetails";

			// A null return is treated in onPostExecute as a network failure.
			String resultDetails = Utility.postParamsAndfindJSON(
					url_chem_details, OrderListName);
			OrderListName.clear();
			return resultDetails;
		}

		@Override
		protected void onPostExecute(String result) {

			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Check Network.",
						Toast.LENGTH_LONG).show();
			} else {

				try {

					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					// The response is accepted when status contains "success" or message contains
					// "msg"; once accepted, message must be a JSON array, otherwise getJSONArray
					// throws and the catch below takes over.
					if (status.contains("success") || message.contains("msg")) {

						JSONObject ProfileJsonObject = new JSONObject(result);
						JSONArray ProfJsonArray = ProfileJsonObject
								.getJSONArray("message");

						int lengthJsonArr = ProfJsonArray.length();

						// Each element becomes a map with name, quantity and total; a missing key
						// throws JSONException and ends the loop, keeping the rows already added.
						for (int i = 0; i < lengthJsonArr; i++) {

							JSONObject jsonChildNode = ProfJsonArray
									.getJSONObject(i);

							HashMap<String, String> ProfileDetails = new HashMap<String, String>();
							ProfileDetails.put(ReMedicine_Name, jsonChildNode
									.getString("medicine_name").toString());
							ProfileDetails.put(ReMed_Quantity, jsonChildNode
									.getString("qty").toString());
							ProfileDetails.put(ReMed_Total, jsonChildNode
									.getString("total").toString());

							// Rows are appended; the list is emptied only when initComponent
							// creates a new one.
							MedList.add(ProfileDetails);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached even after a rejected status or a parse error, so the list then shows
				// whatever MedList already holds.
				adapter = new MedListReorderAdapter(
						Activity_ReOrder.this, MedList);

				listView.setAdapter(adapter);
				// Must follow setAdapter, because getListViewSize measures the rows through the
				// list's adapter.
				getListViewSize(listView);

			}

		}
	}

	/**
	 * Sets the list's height to the sum of its row heights plus the dividers between rows, so the
	 * whole list shows without scrolling inside itself. Example: three rows of 60 px with a 2 px
	 * divider give 180 + 2 × 2 = 184 px. With no rows the sum is 0 and the divider height is
	 * multiplied by -1.
	 */
	void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		// set listAdapter in loop for getting final size
		int totalHeight = 0;
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			// Builds a fresh row view for each position; passing null means no view is recycled.
			View listItem = myListAdapter.getView(size, null, myListView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// set the list view height to fit all items
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight
				+ (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
		// print height of adapter on log
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Loads the order header and works out the discount and payable amount shown on screen.
	 */
	public class OrderListDiscription extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> ProfileData = new ArrayList<NameValuePair>();
			System.out.println("Post data info is" + params[0]);

			ProfileData.add(new BasicNameValuePair("order_id", params[0]));

			String url_chemist_profile = "http://pharmacy-api.example/api.php?method=getOrderDetails";

			String resultHistory = Utility.postParamsAndfindJSON(
					url_chemist_profile, ProfileData);

			ProfileData.clear();

			return resultHistory;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getApplicationContext(), "Check Network.",
						Toast.LENGTH_LONG).show();
			} else {

				try {

					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					if (status.contains("success") || message.contains("msg")) {

						JSONObject ProfileJsonObject = new JSONObject(result);
						JSONArray ProfJsonArray = ProfileJsonObject
								.getJSONArray("message");

						int lengthJsonArr = ProfJsonArray.length();

						// Every record overwrites the same Constants fields, so with several
						// records the last one wins. With an empty array Constants keep their
						// earlier values, at first the key names themselves, and parsing the text
						// "discount" below throws NumberFormatException.
						for (int i = 0; i < lengthJsonArr; i++) {

							JSONObject jsonChildNode = ProfJsonArray
									.getJSONObject(i);

							HashMap<String, String> ProfileDetails = new HashMap<String, String>();
							ProfileDetails.put("order_id",
									jsonChildNode.getString("order_id")
											.toString());
							ProfileDetails.put("discount",
									jsonChildNode.getString("discount")
											.toString());
							ProfileDetails.put("dis_type",
									jsonChildNode.getString("dis_type")
											.toString());
							ProfileDetails.put("status",
									jsonChildNode.getString("status").toString());
							ProfileDetails.put("date", jsonChildNode
									.getString("date").toString());
							ProfileDetails.put("subtotal",
									jsonChildNode.getString("subtotal")
											.toString());
							ProfileDetails.put("medical_name",
									jsonChildNode.getString("medical_name")
											.toString());
							ProfileDetails.put("contact",
									jsonChildNode.getString("contact")
											.toString());

							Constants.O_Oid = String.valueOf(ProfileDetails
									.get("order_id"));
							Constants.O_discount = String.valueOf(ProfileDetails
									.get("discount"));
							Constants.O_DiscountType = String.valueOf(ProfileDetails
									.get("dis_type"));
							Constants.O_Status = String.valueOf(ProfileDetails
									.get("status"));

							Constants.O_Date = String.valueOf(ProfileDetails
									.get("date"));

							Constants.O_Subtotal = String.valueOf(ProfileDetails
									.get("subtotal"));

							Constants.O_MedicalName = String.valueOf(ProfileDetails
									.get("medical_name"));

							Constants.O_Contact = String.valueOf(ProfileDetails
									.get("contact"));

						}

						// Discount and subtotal go to their views first, then are read back from
						// those same views as trimmed text for parsing.
						TextView txtDiscount = (TextView) findViewById(R.id.txtReDiscounta);
						txtDiscount.setText(String.valueOf(Constants.O_discount));

						TextView txtSubtotal = (TextView) findViewById(R.id.txtReTotalamountdisa);
						txtSubtotal.setText(String.valueOf(Constants.O_Subtotal));

						TextView txtOrderAmount = (TextView) findViewById(R.id.txtReOrderAmounta);

						TextView txtAmountPayable = (TextView) findViewById(R.id.txtReAP);

						TextView txtDiscountType = (TextView) findViewById(R.id.txtReDTypeA);

						final String discountType = String.valueOf(Constants.O_DiscountType);

						String sTotalAmount = ((TextView) findViewById(R.id.txtReTotalamountdisa))
								.getText().toString().trim();

						String sDiscount = ((TextView) findViewById(R.id.txtReDiscounta))
								.getText().toString().trim();

						// Non-numeric text throws NumberFormatException, which is caught at the
						// end and leaves the amount and type views unset.
						float discount = Float.parseFloat(sDiscount);

						float TAmount = Float.parseFloat(sTotalAmount);

						// the rupee font renders "`" as the rupee sign
						Typeface tf = Typeface.createFromAsset(getAssets(),
								"Rupee_Foradian.ttf");
						// Type "0" is a flat amount: subtotal 500 with discount 50 shows 450.0 as
						// order amount and as payable, and "50.0`" in the rupee font as the type.
						if (discountType.equalsIgnoreCase("0")) {
							float Amount = TAmount - discount;
							String sDiscountAmount = String.valueOf(discount);
							String Total = String.valueOf(Amount);

							txtOrderAmount.setText(Total);
							txtAmountPayable.setText(Total);
							txtDiscountType.setTypeface(tf);
							txtDiscountType.setText(sDiscountAmount + "`");
						}

						else if (discountType.equalsIgnoreCase("1")) {
							Log.e("==========", "+++++++");
							float discountAmount = TAmount * discount / 100;
							float Amount = TAmount - (TAmount * discount / 100);
							String Total = String.valueOf(Amount);
							String sDiscountAmount = String.valueOf(discountAmount);
							txtDiscount.setText(sDiscountAmount);
							txtOrderAmount.setText(Total);
							txtAmountPayable.setText(Total);
							txtDiscountType.setText(discount+ "%");
						}

					} else if (status.contains("error")) {
						Toast.makeText(getApplicationContext(),
								"Details Not Found.", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Sends the reorder request for the order id and reports the outcome to the user.
	 */
	public class PostReOrder extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress.getVisibility() != View.VISIBLE) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

			listNameValuePairs.add(new BasicNameValuePair("order_id",
					params[0]));
			

			String resultUpdate = Utility.postParamsAndfindJSON(
					"http://pharmacy-api.example/api.php?method=reorder",
					listNameValuePairs);

			listNameValuePairs.clear();

			return resultUpdate;

		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("Updated Result is  " + result);
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Check Network",
						Toast.LENGTH_LONG).show();
			} else {

				try {

					JSONObject json = new JSONObject(result);
					String status = json.getString("status");

					// On success the toast and the navigation happen first; this screen is not
					// finished here.
					if (status.contains("success")) {

						Toast.makeText(getApplicationContext(),
								"Your order placed.", Toast.LENGTH_LONG).show();

						Intent i = new Intent(getApplicationContext(),
								Activity_OrderList.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						// Read after navigation has started, so a message that is not a JSON
						// object only prints a stack trace.
						JSONObject jsonObj = json.getJSONObject("message");

						System.out.println("User Jason is  " + jsonObj);
					} else if (status.contains("error")) {

						Toast.makeText(getApplicationContext(),
								"Order placing not Complete",
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
