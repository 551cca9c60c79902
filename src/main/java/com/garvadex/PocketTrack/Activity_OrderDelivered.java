/*
 * Shows one delivered order, its medicine lines and its pricing, and lets the user rate it once.
 * onCreate puts the order id and date from the launching Intent into text views, reads the id
 * back, then starts two background POSTs with it. One fills the static MedList and binds it to the
 * list. The other copies the order's summary fields into static Constants fields and builds the
 * discount, total, pharmacy and rating views from them. The submit button posts the chosen rating,
 * and a successful post runs the order-details request again so the screen switches to its rated
 * state.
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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

public class Activity_OrderDelivered extends Activity implements	View.OnClickListener,RatingBar.OnRatingBarChangeListener
{
	private TextView txtOid;
	private TextView txtOdate;
	 /**
	  * Holds only the numeric rating text, such as "3.5"; the submit handler parses this view, so
	  * it must always hold a parsable float.
	  */
	 TextView ratingText2;
	/**
	 * Shows the rating with the star count, in the form "3.5/5".
	 */
	TextView ratingText;
	int numStars;
	String sChemistID;
	SharedPreferences sp;
	Button submit;
	private String starcount;
	/**
	 * Order id sent with every request; taken from the txtOid view after the Intent text is set,
	 * so a missing "oid" extra gives the text "null".
	 */
	private String id;
	ProgressBar progress;
	RatingBar ratingBar;

	private Context appContext;
	ExpandableHeightListView listView;
	MListAdapterDelivered adapter;

	/**
	 * Medicine rows shared by the loader task and the list adapter; initComponent creates it anew,
	 * and MedicineListDis appends to it.
	 */
	public static ArrayList<HashMap<String, String>> MedList;

	/**
	 * Keys under which each medicine row's name, total and quantity are stored in the MedList
	 * maps.
	 */
	public static String DMedicine_Name = "medicine_name";
	public static String DMed_Total = "total";
	public static String DMed_Quantity = "qty";
private Dialog  dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_delivered);
		sp = getSharedPreferences((String) null, Context.MODE_PRIVATE);
		// Falls back to a single space when no customer id has been stored.
		sChemistID = sp.getString("customer-id-pref", " ");

		appContext = Activity_OrderDelivered.this;

		txtOid = (TextView) findViewById(R.id.txtOidDeli);
		txtOdate = (TextView) findViewById(R.id.txtOidDateTimeDel);

		submit = (Button) findViewById(R.id.btnRatepost);
		
		ratingText = (TextView) findViewById(R.id.rating);
	
		  ((RatingBar)findViewById(R.id.ratingBar1)).setOnRatingBarChangeListener(this);
		  
		  ratingText2 = (TextView)findViewById(R.id.txtrating);
		  // Starts at "0.0" so that pressing submit before touching the bar hits the "select
		  // stars" branch instead of failing to parse.
		  ratingText2.setText("0.0");
	
		Intent intent=getIntent();
		
		if(intent!=null)
		{		
			txtOid.setText(String.valueOf(intent.getStringExtra("oid")));
			txtOdate.setText(String.valueOf(intent.getStringExtra("pDate")));		
		}
		
		// Read back from the view rather than the extra, so id is exactly the trimmed text on
		// screen.
		id = ((TextView)findViewById(R.id.txtOidDeli)).getText().toString().trim();
		// Must run before the tasks start: MedicineListDis uses progress and MedList in its
		// callbacks.
		initComponent();
		// Both requests post the same order id; MedicineListDis alone toggles the progress bar,
		// and the details task works on its own views.
		new OrderListDiscriptionDel().execute(id);
		new MedicineListDis().execute(id);
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stat = ((TextView)findViewById(R.id.txtrating)).getText().toString().trim();
				Log.e("Star Count=================", stat);
				
			// Example: picking three and a half stars leaves "3.5" here, so num is 3.5 and
			// PostRating is sent ("<id>", "3.5"); zero shows a toast, and a value above 5 does
			// nothing.
			float num = Float.parseFloat(stat);
				if (num==0  ||num==0.0)
				{
					Toast.makeText(getApplicationContext(), "Please select stars for Rating !", Toast.LENGTH_LONG).show();
				}
				else
					if (num<=5)
					{
							new PostRating().execute(id, stat);	
					}
			}
		});
	}

	   @Override
	   public void onRatingChanged(RatingBar p1, float rating, boolean isfromuser) {
	       
		   // Called for every bar change; with rating 2.0 on a 5-star bar the two views read
		   // "2.0/5" and "2.0".
		   numStars = p1.getNumStars();
			 
	        ratingText.setText(String.valueOf(rating) + "" + "/" +numStars); 
	        ratingText2.setText(String.valueOf(rating)); 
	        starcount = (String.valueOf(rating));
	 
	   }

	private void initComponent() {
		listView = (ExpandableHeightListView) findViewById(R.id.lvMedicineListal);
		// A fresh list on each onCreate, so a recreated activity starts with no rows.
		MedList = new ArrayList<HashMap<String, String>>();
		
		progress =(ProgressBar)findViewById(R.id.orderstatusLoadingDel);

	
	}
	

	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Sizes the list to the full height of its rows so it can sit inside a scrolling parent: each
	 * row is built and measured with unspecified bounds (0 is the UNSPECIFIED measure spec), then
	 * the dividers between rows are added.
	 */
	void getListViewSize(ListView myListView) {
	    ListAdapter myListAdapter = myListView.getAdapter();
	    if (myListAdapter == null) {
	        return;
	    }

	    int totalHeight = 0;
	    for (int size = 0; size < myListAdapter.getCount(); size++) {
	        View listItem = myListAdapter.getView(size, null, myListView);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    // Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px; with no rows the
	    // sum is 0 minus one divider height.
	    params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	    myListView.setLayoutParams(params);
	    Log.i("height of listItem:", String.valueOf(totalHeight));
	}
		
/**
 * Loads the order's medicine lines and shows them in the list.
 */
public class MedicineListDis extends AsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (progress.getVisibility() != View.VISIBLE){
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		
		String inURL = "http://pharmacy-service.example/api.php?method=getMedicineDetails";
		ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();
	
		System.out.println("Post data info is"+params[0]);
		

		OrderListName.add(new BasicNameValuePair("order_id", params[0]));

		// A null result is treated below as a network failure.
		String result = Utility.postParamsAndfindJSON(inURL, OrderListName);
		OrderListName.clear();
		 
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (progress.getVisibility() == View.VISIBLE){
			progress.setVisibility(View.GONE);
	}

		// On a network failure the list is left without a new adapter.
		if (result == null) {
			Toast.makeText(getApplicationContext(), "Check Network.",
					Toast.LENGTH_LONG).show();
		} else {
			JSONObject json;
			try {
				json = new JSONObject(result);
				String status = json.getString("status");
				String message = json.getString("message");

				// Either condition lets parsing go on; "message" must then be an array of objects
				// holding medicine_name, qty and total.
				if (status.contains("success") || message.contains("msg")){
																							
					
					JSONObject jsonRootNode = new JSONObject(result);
					JSONArray jsonMainNode = jsonRootNode.getJSONArray("message");

					int lengthJsonArr = jsonMainNode.length();
					

					// A missing key throws JSONException, which ends the loop with the rows added
					// so far kept in MedList.
					for (int i = 0; i < lengthJsonArr; i++) {
						JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

						/*Storing the JSON item in a Variable*/
						String medicineName = jsonChildNode.getString("medicine_name").toString();
						String quantity = jsonChildNode.getString("qty").toString();
						String Total = jsonChildNode.getString("total").toString();

						HashMap<String, String> map = new HashMap<String, String>();

						/*Set JSON Data in HashMap*/
						map.put(DMedicine_Name, medicineName);
						map.put(DMed_Quantity, quantity);
						map.put(DMed_Total, Total);

						// Appended, not replaced, so each run of this task adds its rows after
						// those already in the shared list.
						MedList.add(map); // Add that HashMap in ArrayList
					}
					}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Built even after a parse failure, so the list shows whatever MedList holds.
			adapter = new MListAdapterDelivered(
			Activity_OrderDelivered.this, MedList);
			listView.setAdapter(adapter);
			
			getListViewSize(listView);
			}

		}
	}
	
	/**
	 * Loads the order summary, fills the pricing views and shows either the rating controls or the
	 * rated star image; it touches no progress bar.
	 */
	public class OrderListDiscriptionDel extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
	        String inURL = "http://pharmacy-service.example/api.php?method=getOrderDetails";
			ArrayList<NameValuePair> ProfileData = new ArrayList<NameValuePair>();
		
			System.out.println("Post data info is"+params[0]);
			

			ProfileData.add(new BasicNameValuePair("order_id", params[0]));

			String result = Utility.postParamsAndfindJSON(inURL, ProfileData);
			ProfileData.clear();
			 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getApplicationContext(), "Check Network.",
						Toast.LENGTH_LONG).show();
			} else {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");

					if (status.contains("success") || message.contains("msg")){
																								
						JSONObject JOBJ = new JSONObject(result);

						JSONArray jsonRootNode = JOBJ.getJSONArray("message");

						int lengthJsonArr = jsonRootNode.length();

						// Each element overwrites the same Constants fields, so with several
						// elements the last one decides what is shown.
						for (int i = 0; i < lengthJsonArr; i++) {
							JSONObject jsonChildNode = jsonRootNode.getJSONObject(i);

							/*Storing the JSON item in a Variable*/
							String OrderID = jsonChildNode.getString("order_id").toString();
							String discount = jsonChildNode.getString("discount").toString();
							String status_order = jsonChildNode.getString("status").toString();
							String dis_type= jsonChildNode.getString("dis_type").toString();						
							String date=jsonChildNode.getString("date").toString();
							String subtotal=jsonChildNode.getString("subtotal").toString();
							String medical_name = jsonChildNode.getString("medical_name").toString();
							String contact = jsonChildNode.getString("contact").toString();
							String rating = jsonChildNode.getString("rating").toString();			
							// Read as an int and turned back into text, so 1 becomes "1" for the
							// checks below.
							String is_rated = String.valueOf(jsonChildNode.getInt("is_rated"));
							
							
							
							HashMap<String, String> map = new HashMap<String, String>();
							
							// Add child node to HashMap key & value 
							map.put("order_id", OrderID);
							map.put("discount", discount);
							map.put("status", status_order);
							map.put("dis_type",dis_type);
							map.put("date",date);
							map.put("subtotal",subtotal);
							map.put("medical_name", medical_name);
							map.put("contact", contact);
							map.put("rating", rating);
							map.put("is_rated", is_rated);
							
	                        Constants.O_Oid=String.valueOf(map.get("order_id"));
	                        Constants.O_discount=String.valueOf(map.get("discount")); 
	                        Constants.O_DiscountType=String.valueOf(map.get("dis_type")); 
	                        Constants.O_Status=String.valueOf(map.get("status"));  
	                        Constants.O_Date=String.valueOf(map.get("date")); 
	                        Constants.O_Subtotal=String.valueOf(map.get("subtotal"));
	                        Constants.O_MedicalName=String.valueOf(map.get("medical_name"));
	                        Constants.O_Contact=String.valueOf(map.get("contact"));
	                        Constants.IS_Rated=String.valueOf(map.get("is_rated"));
	                        Constants.RatingValue=String.valueOf(map.get("rating"));
	                        
						}
						
						Log.e("value of statr===", String.valueOf(Constants.IS_Rated));
							
					 
					 TextView rateText = (TextView)findViewById(R.id.txtRating);
					 RatingBar r1=(RatingBar)findViewById(R.id.ratingBar1);
					 ImageView star = (ImageView)findViewById(R.id.imgRatingStar);
					 
					 String rateStatus = String.valueOf(Constants.IS_Rated);
					 String starValue = String.valueOf(Constants.RatingValue);
					 
					// "0" means not yet rated and shows the bar and submit button; "1" hides them
					// and shows the star image; any other value leaves these views as they are.
					if (rateStatus.equalsIgnoreCase("0"))
					{
						
						r1.setVisibility(View.VISIBLE);
						submit.setVisibility(View.VISIBLE);
						rateText.setText("Rate Your Experience ");	


					}
					else if (rateStatus.equalsIgnoreCase("1"))
					{
						r1.setVisibility(View.GONE);
						submit.setVisibility(View.GONE);
						star.setVisibility(View.VISIBLE);
						rateText.setText("Thank You for your Rating.");
						
						// Matches the exact rating text in half-star steps, "0.5" to star1 up to
						// "5.0" to star10; text in another form, such as "3", matches none and
						// leaves the image unchanged.
						if(starValue.equalsIgnoreCase("0.5"))
						{						
							star.setImageResource(R.drawable.star1);
						}
						else if(starValue.equalsIgnoreCase("1.0"))
						{						
							star.setImageResource(R.drawable.star2);
						}
						else if(starValue.equalsIgnoreCase("1.5"))
						{						
							star.setImageResource(R.drawable.star3);
						}
						else if(starValue.equalsIgnoreCase("2.0"))
						{						
							star.setImageResource(R.drawable.star4);
						}
						else if(starValue.equalsIgnoreCase("2.5"))
						{						
							star.setImageResource(R.drawable.star5);
						}
						else if(starValue.equalsIgnoreCase("3.0"))
						{						
							star.setImageResource(R.drawable.star6);
						}
						else if(starValue.equalsIgnoreCase("3.5"))
						{						
							star.setImageResource(R.drawable.star7);
						}
						else if(starValue.equalsIgnoreCase("4.0"))
						{						
							star.setImageResource(R.drawable.star8);
						}
						else if(starValue.equalsIgnoreCase("4.5"))
						{						
							star.setImageResource(R.drawable.star9);
						}
						else if(starValue.equalsIgnoreCase("5.0"))
						{						
							star.setImageResource(R.drawable.star10);
						}

					}
					
					
							// Discount and subtotal are written into their views and then read
							// back and parsed below; non-numeric text throws
							// NumberFormatException, which is caught and leaves the later views
							// unset.
							TextView txtDiscount = (TextView)findViewById(R.id.txtDiscountal);
							txtDiscount.setText(String.valueOf(Constants.O_discount)); 

							TextView txtSubtotal= (TextView)findViewById(R.id.txtTotalamountdisl);
							txtSubtotal.setText(String.valueOf(Constants.O_Subtotal)); 
							
							TextView txtPharmacy= (TextView)findViewById(R.id.txtMedicalNDel);
							txtPharmacy.setText(String.valueOf(Constants.O_MedicalName)); 
							
							TextView txtContact= (TextView)findViewById(R.id.txtContactDel);
							txtContact.setText(String.valueOf(Constants.O_Contact)); 
							
							TextView txtOrderAmount= (TextView)findViewById(R.id.txtOrderAmountal);
							TextView txtAmountPayable= (TextView)findViewById(R.id.txtAPl);
							TextView txtDiscountType=(TextView)findViewById(R.id.txtDTypeAl);
							String discountType = String.valueOf(Constants.O_DiscountType);
							String sTotalAmount =((TextView)findViewById(R.id.txtTotalamountdisl)).getText().toString().trim();
						    String sDiscount = ((TextView)findViewById(R.id.txtDiscountal)).getText().toString().trim();
						    Typeface tf = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
						    
						    float discount=Float.parseFloat(sDiscount);
						    float TAmount=Float.parseFloat(sTotalAmount);
						     
						    // Type "0" takes the discount as a flat amount: subtotal 500 with
						    // discount 50 shows "450.0" payable and "50.0" as the discount.
						    if(discountType.equalsIgnoreCase("0"))
						      {
						    	  float Amount=TAmount - discount;
						    	  
						    	  String sDiscountAmount=String.valueOf(discount);
						    	  String Total=String.valueOf(Amount);
						    	  
						    	  txtOrderAmount.setTypeface(tf);
						    	  txtOrderAmount.setText("` "+Total);
						    	  txtAmountPayable.setText(Total);
						    	  txtDiscountType.setTypeface(tf);
						    	  txtDiscountType.setText("`"+sDiscountAmount);
						    	
						      }
						      else if(discountType.equalsIgnoreCase("1"))
						      {
						    	  
						    			  Log.e("==========", "+++++++");
						    	  // Type "1" takes it as a percentage: subtotal 500 with discount
						    	  // 10 gives 50.0 off, "450.0" payable, the discount view
						    	  // rewritten to "50.0" and the type shown as "10.0%".
						    	  float discountAmount=(TAmount*discount)/100;
						    	  String Total=String.valueOf(TAmount - (TAmount*discount)/100);
						    	  String sDiscountAmount=String.valueOf(discountAmount);
						    	  
						    	  txtDiscount.setText(sDiscountAmount);

						    	  txtOrderAmount.setTypeface(tf);
						    	  txtOrderAmount.setText("` "+Total);
						    	  txtAmountPayable.setText(Total);
						    	  txtDiscountType.setText(discount+"%");
						    	
						      }				 

				}
					else if (status.contains("error")) {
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
     * Posts the rating; params are the order id, then the rating text.
     */
    public class PostRating extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progress.getVisibility() != View.VISIBLE){
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
	        String inURL = "http://pharmacy-service.example/api.php?method=rating";

			ArrayList<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

			listNameValuePairs.add(new BasicNameValuePair("order_id", params[0]));
			listNameValuePairs.add(new BasicNameValuePair("rating", params[1]));
			

			String result = Utility.postParamsAndfindJSON(inURL, listNameValuePairs);
			listNameValuePairs.clear();
			 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			System.out.println("Updated Result is  "+result);
			// Hides the progress bar first, so it is hidden whatever the result.
			if (progress.getVisibility() == View.VISIBLE){
					progress.setVisibility(View.GONE);
				}


			if (result == null) {
				Toast.makeText(getApplicationContext(), "Check Network",
						Toast.LENGTH_LONG).show();

			} else {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					if (status.contains("success")) {
						Toast.makeText(getApplicationContext(),
								"Thank you for Rating", Toast.LENGTH_LONG)
								.show();
						// Re-runs the details request so is_rated comes back as "1" and the
						// controls give way to the star image.
						new OrderListDiscriptionDel().execute(id);

						// Runs after the toast and refresh, so if "message" is not an object the
						// JSONException is caught with both already done.
						JSONObject jsonObj = json.getJSONObject("message");

						System.out.println("User Jason is  "+jsonObj);
					} else if (status.contains("error")) {
						Toast.makeText(getApplicationContext(),
								"Rating not Complete", Toast.LENGTH_LONG)
								.show();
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
