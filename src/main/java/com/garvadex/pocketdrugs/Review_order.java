/*
 * Shows the order review screen and places the order from it. On creation it reads the customer id
 * from shared preferences, shows a delivery date two days ahead, and shows the address passed in
 * the launching intent. The apply button validates a coupon against that address, and on success
 * it fills coupon_id. The place-order button uploads every cached medicine photo, together with
 * the customer, address, advice and coupon_id, as one multipart request. A successful reply stores
 * the order id, clears the photo folder and opens the order-placed screen. addaddress sends advice
 * for an existing order by GET, and its callback expects the progress dialog created by the
 * place-order click.
 */
package com.garvadex.pocketdrugs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.PocketTrack.Activity_OrderPlaced;
import com.garvadex.pocketdrugs.adapters.AddressAdapter;
import com.garvadex.pocketdrugs.adapters.AddressItem;
import com.garvadex.utils.WebMultipartSvcTask;
import com.garvadex.utils.WebSvcTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review_order extends Activity{
	AddressItem addr;
	WebSvcTask mSearch;
	WebMultipartSvcTask wmst;
	String sChemistID;
	AddressAdapter mAdapter;
	/**
	 * Name of the subfolder under the app cache that holds the photos for the current order;
	 * upload deletes it once the server accepts the order.
	 */
	static final String PHOTO_ITEMDIR = "current_order";
	File mPhotoOrderDir;
	File[] mFiles;
	/**
	 * coupon_id starts empty, so upload sends an empty coupon unless addcoupon has stored one from
	 * a successful validation.
	 */
	String val,coupon_id="";
	/**
	 * Filled from server replies and handed to Activity_OrderPlaced as the extras "oid" and
	 * "pDate".
	 */
	String order_id,date;
	InputStream is;
	String discount_type;
	String discount_value;
	String address_id;
	String order_type, payment_info, is_place;
	SharedPreferences sp;
	/**
	 * Created only by the place-order click; the callbacks in upload and addaddress dismiss it.
	 */
	private ProgressDialog dialog;
	EditText edit;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.review_order);
		getActionBar().setTitle(" Review Your Order ");
		
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				this));

		Date today = new Date(); 
		System.out.println("Today is " + toddMMyy(today));

		Calendar cal = Calendar.getInstance();
		// Uses the same preferences file that upload writes the order id into; an absent customer
		// id reads as a single space.
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sChemistID = sp.getString("customer-id-pref", " ");

		mPhotoOrderDir = new File(this.getCacheDir(), PHOTO_ITEMDIR);
		// listFiles gives null when the folder does not exist; upload lists the folder again
		// before sending.
		mFiles = mPhotoOrderDir.listFiles();			//get path of all medicine photo from current folder

		// The shown delivery date is today plus two days, and Calendar carries into the next
		// month, so day 30 of a 31-day month becomes day 1 of the next.
		cal.add(Calendar.DATE, 2);
		cal.getTime();
		System.out.println("Yesterday was " + toddMMyy(cal.getTime()));
		final TextView dd = (TextView) findViewById(R.id.dd);
		dd.setText(toddMMyy(cal.getTime()));
		Intent i = getIntent();
		String address = i.getStringExtra("address");
		// The address id is read once here and used by both coupon validation and the order
		// upload.
		address_id = i.getStringExtra("address_id");
		System.out.println("Address is is"+address_id);
		TextView address1 = (TextView) findViewById(R.id.add);
		address1.setText(address);
		edit = (EditText) findViewById(R.id.text);
		Button apply = (Button)findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) {
				val = edit.getText().toString();
				System.out.println("val"+val);
				// Blank input shows an alert instead of calling the server.
				if (edit.getText() != null&&!"".equals(edit.getText().toString())) {
					addcoupon(address_id,val);
				}
				else{
					AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Coupon invalid")
							.setMessage("Coupon is not specified")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create();

					ad.show();
				}
			}
		});
		Button place_order = (Button)findViewById(R.id.place_order);
		place_order.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) {
				// The indeterminate progress dialog must exist before upload runs, because its
				// callback dismisses it.
				dialog = ProgressDialog.show(Review_order.this, "Uploading", "Please wait...", true);
				upload();
			}
		});
	}
	/**
	 * Formats the date as two-digit day, month and year joined by hyphens, using a new formatter
	 * in the default locale and time zone on each call.
	 */
	public static String toddMMyy(Date day) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
		String date = formatter.format(day);
		return date;
	}
	public void upload() 
	{
		System.out.println("uploading..................");
		wmst = new WebMultipartSvcTask(null, "http://medshop.example/Api.php?method=rx_upload") 
		{
			@Override
			protected void onCancelled() 
			{
				Toast.makeText(getApplicationContext(), "Upload cancelled",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			protected void onPostExecute(String sResult) {
				// The dialog is dismissed before any outcome is handled, so every alert below
				// appears without the progress spinner behind it.
				if (dialog.isShowing())
					dialog.dismiss();
				// A failed transfer shows "Could not connect to server"; a received reply is
				// parsed as JSON.
				if (hasSucceeded()) 
				{
					Log.d("TESTING", "makeLogin getText()=" + getText());
					try{
						final JSONObject jo = new JSONObject(getText());
						final String status = jo.getString("status");
						if ("success".equals(status)) {
							// A success reply must carry a message array of exactly one object;
							// any other shape throws and ends in the "Could not read server
							// response" alert.
							JSONArray jaMessage = jo.getJSONArray("message");
							if (jaMessage == null)
								throw new JSONException("Invalid success data");
							if (jaMessage.length() != 1)
								throw new JSONException("Invalid success response");

							JSONObject joCustomer = jaMessage.getJSONObject(0);
							order_id = joCustomer.getString("order_id");	
							date = joCustomer.getString("date");
							System.out.println(order_id+date);
							// Stores the new order id under "customer-orderid-pref" in the same
							// unnamed preferences file read in onCreate.
							getSharedPreferences((String) null, MODE_PRIVATE).edit().putString("customer-orderid-pref", joCustomer.getString("order_id")).commit();
							setResult(RESULT_OK);
							// The photo folder is deleted only on success, so after a failure the
							// photos stay in place for another attempt.
							PhotoActivity.deleteDirectory(mPhotoOrderDir);
							Intent i = new Intent(getApplicationContext(), Activity_OrderPlaced.class);
							i.putExtra("oid", order_id);
							i.putExtra("pDate", date);
							startActivityForResult(i,1);
						}
						else {
							AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
									.setMessage("Upload failed")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).create();

							ad.show();
						}
					}
					catch(JSONException e1){
						AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
								.setMessage("Could not read server response")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create();

						ad.show();
					}
				}
				else
				{
					AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
							.setMessage("Could not connect to server")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create();

					ad.show();
				}
			}
		};

		try {
			// Listing again here picks up any photos added to the folder after onCreate.
			mFiles = mPhotoOrderDir.listFiles();			//Taking all files in mPhotoOrderDir
			// download() starts the parameter chain; the advice text comes from the static
			// UploadActivity.value.
			wmst.download()															//Uploading value data to api
			.addParam("customer_id", sChemistID)
			.addParam("address_id", address_id)
			.addParam("advice", UploadActivity.value)
			.addParam("coupon_id", coupon_id);
			// With no folder, the loop sends no file parts. Every photo goes under "file[]" with
			// the same file name "h.jpg", and the field is keeps only the last stream opened.
			for(int i=0;mFiles!=null && i<mFiles.length;i++){				
				wmst.addParam("file[]", "h.jpg",(is = new FileInputStream(mFiles[i])));
			}
			wmst.execute();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}				
	}
	/**
	 * Asks the server whether the coupon is valid for the given address, and on success stores
	 * coupon_id, discount_type and discount_value for the later upload.
	 */
	public void addcoupon(String add_id,String coupon) {
		mSearch = new WebSvcTask(null) {
			@Override
			protected void onPostExecute(String sResult) {
				System.out.println("result is"+sResult);
				if (hasSucceeded()) {

					final String sData = getText();
					System.out.println("result is"+sData);
					try {
						final JSONObject jo = new JSONObject(sData);
						// The message array is read before the status is checked, so an error
						// reply whose message is plain text throws and shows "Invalid Coupon
						// Code".
						final JSONArray ja = jo.getJSONArray("message");
						System.out.println("result is"+jo.getString("status"));
						if ("success".equals(jo.getString("status"))) {
							if (ja == null)
								throw new JSONException("Invalid success data");
							if (ja.length() != 1)
								throw new JSONException("Invalid success response");
							JSONObject joChemist = ja.getJSONObject(0);
							coupon_id = joChemist.getString("coupon_id");
							discount_type = joChemist.getString("discount_type");
							discount_value = joChemist.getString("discount_value");
							TextView desc = (TextView)findViewById(R.id.disc);
							TextView message = (TextView)findViewById(R.id.message);
							System.out.println("id"+val+address_id);
							// On a valid coupon, the input row rel is hidden, the result row reli
							// is shown, and disc is hidden.
							if (((discount_value != null)&(discount_type!=null))) 
							{
								LinearLayout rel = (LinearLayout)findViewById(R.id.rel);
								LinearLayout reli = (LinearLayout)findViewById(R.id.reli);
								rel.setVisibility(View.GONE);
								reli.setVisibility(View.VISIBLE);
								desc.setVisibility(View.GONE);
								// Discount type "0" is a flat rupee amount, and any other type a
								// percentage: value "50" with type "0" gives "You got Rs.50
								// discount for this address", and with type "1" gives "You got 50
								// % discount for this address".
								if("0".equals(discount_type))
									message.setText("You got Rs."+discount_value+" discount for this address");
								else
									message.setText("You got "+discount_value+" % discount for this address");
							}
							else {
								message.setText("Your Coupon is not valid for this address");		
							}
						}
						else {
							// A non-success reply, including "Details Not Found.", changes nothing
							// on screen.
							final String sMessage = jo.getString("message");
							if ("Details Not Found.".equals(sMessage)) {

							}
						}
					} catch (JSONException e) {
						AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
								.setMessage("Invalid Coupon Code")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create();

						ad.show();
					}
				}
			}
		};

		mSearch.setGet("http://medshop.example/Api.php")
		.setReadOnEnd()
		.addParam("method", "validCoupon")
		.addParam("coupon", coupon)
		.addParam("address_id",add_id)
		.execute();
	}
	/**
	 * Sends the advice text for an existing order through a GET call with method "advice". The
	 * parameter val hides the field of the same name. A success reply opens the order-placed
	 * screen with startActivity, not for a result.
	 */
	public void addaddress(String sAddress1,String val,String orderid) 
	{
		mSearch = new WebSvcTask(null) {

			@Override
			protected void onPostExecute(String sResult) {
				// Relies on dialog having been created by the place-order click before this
				// callback runs.
				if (dialog.isShowing())
					dialog.dismiss();
				if (hasSucceeded()) {
					final String sData = getText();
					try {
						final JSONObject jo = new JSONObject(sData);
						final JSONArray ja = jo.getJSONArray("message");
						if ("success".equals(jo.getString("status"))) {
							if (ja == null)
								throw new JSONException("Invalid success data");
							if (ja.length() != 1)
								throw new JSONException("Invalid success response");
							JSONObject joChemist = ja.getJSONObject(0);
							order_id = joChemist.getString("order_id");	
							date = joChemist.getString("date");
							// Stored in fields; only order_id and date are passed on to the next
							// screen.
							order_type = joChemist.getString("order_type");
							payment_info = joChemist.getString("payment_info");
							is_place = joChemist.getString("is_place");
							if(order_id!=null&&date!=null)
							{
								Intent i = new Intent(getApplicationContext(), Activity_OrderPlaced.class);
								i.putExtra("oid", order_id);
								i.putExtra("pDate", date);
								startActivity(i);
								System.out.println("Intent data"+order_id+date);
							}
							else{
								AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("order Failed")
										.setMessage("Could not contact to server")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										}).create();

								ad.show();
							}
						}
						else if ("error".equals(jo.getString("status"))) {
							final String sMessage = jo.getString("message");
							if ("Details Not Found.".equals(sMessage)) {

							}	
						}
						else {
							AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
									.setMessage("Error getting list")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).create();

							ad.show();
						}
					}
					catch (JSONException e)
					{
						AlertDialog ad = new AlertDialog.Builder(Review_order.this).setTitle("Error")
								.setMessage("Invalid server response")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create();

						ad.show();
					}
				}
			}
		};
		mSearch.setGet("http://medshop.example/Api.php")
		.setReadOnEnd()
		.addParam("method", "advice")
		.addParam("order_id",orderid)
		.addParam("address_id",sAddress1)
		.addParam("advice",val)
		.execute();
	}
}
