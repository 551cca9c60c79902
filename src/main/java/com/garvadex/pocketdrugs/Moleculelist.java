/*
 * Shows one medicine pack passed in the launching Intent (brand, pack price, company, pack size
 * and a type icon) and lists other brands of the same molecule fetched from a server. onCreate
 * reads the extras, calls initComponent to bind the views and reset MedList, fills the header,
 * computes the per-unit Selling_price, then starts MedicineListDis with the molecule. The task
 * posts in the background and, on the UI thread, parses the JSON reply into MedList and hands that
 * list to a new SearchMoleculeAdapter. MedList and Selling_price are public static, so they keep
 * the values from the last opened pack.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.pocketdrugs.adapters.SearchMoleculeAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Moleculelist extends Activity {

	SearchMoleculeAdapter 	adapter;
	ListView 				listView;
	ProgressBar 			progress;
	TextView 				m_name,m_amount,m_qty,m_pack,m_compo;
	/**
	 * Per-unit price, pack mrp divided by pack size, set in onCreate; for example mrp "120.5" and
	 * pack_size "10" give 12.05.
	 */
	public static 	float 	Selling_price;
	String 					type;
	ImageView				img;
	
	/**
	 * Defaults to 0 and onPostExecute only increments it, so its -1 checks pass here.
	 */
	int 	mPage;
	
	/**
	 * One map per brand with keys brand_name, company, mrp and pack; emptied in initComponent and
	 * appended to by onPostExecute.
	 */
	public static ArrayList<HashMap<String, String>> MedList;

	/**
	 * These key values match the literal keys that onPostExecute puts into each row map.
	 */
	public static String DMedicine_Name = "brand_name";
	public static String DMed_Total = "mrp";
	public static String DMed_Company = "company";
	public static String DMed_PackSize = "pack";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moleculelist);
	    
	    Intent i =getIntent();
				String molecule 	= i.getStringExtra("molecule");
		final 	String pack_size 	= i.getStringExtra("pack_size");
		final 	String mrp 			= i.getStringExtra("mrp");
				// type must be set before initComponent, which builds the icon asset path from it.
				type 	= i.getStringExtra("type");
		String brandname 	= i.getStringExtra("brandname");
		String company 		= i.getStringExtra("company") ;
		
		System.out.println(""+molecule + pack_size+mrp+type+brandname+company);
		
		initComponent();
		// m_amount uses this font, so the backtick before the price in the label is drawn with it.
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(),"Rupee_Foradian.ttf");
		System.out.println("tf is"+tf);
		m_name.setText(brandname);
		m_amount.setTypeface(tf);
		m_amount.setText("Pack Mrp: "+'`'+mrp);
		m_qty.setText(company);
		m_compo.setText("Pack Size: "+pack_size+" units");
		System.out.println("pack mrp"+Float.parseFloat(mrp));
		System.out.println("pack_size"+Integer.parseInt(pack_size));
		// parseFloat and parseInt throw NumberFormatException on a null or non-numeric extra;
		// pack_size "0" gives Infinity, or NaN when mrp is also 0.
		Selling_price = Float.parseFloat(mrp)/Integer.parseInt(pack_size);
		System.out.println("*****************"+Selling_price);
		// The molecule becomes args[0] in doInBackground.
		new MedicineListDis().execute(molecule);
	
		}
	
	
	 /**
	  * A null type gives the path "icon/null.png"; any IOException from opening the asset is
	  * swallowed and the ImageView keeps its layout image.
	  */
	 private void initComponent() {
		LinearLayout line= (LinearLayout) findViewById(R.id.line);
				line.setVisibility(View.VISIBLE);
				listView = (ListView) findViewById(R.id.lvMedicineListal);
		m_name = (TextView)findViewById(R.id.txtmedName);
		m_amount = (TextView)findViewById(R.id.txtmedAmount);
		m_qty = (TextView)findViewById(R.id.txtmedQty);
		m_compo = (TextView)findViewById(R.id.composition);
		
		System.out.println("***************TYpe"+type);
		String filename = "icon/"+type+".png";
		System.out.println("xxxxxxxxxxxxxxxx"+filename);
		img = (ImageView) findViewById(R.id.type);
		try{
			InputStream ims = getResources().getAssets().open("icon/"+type+".png");
				Drawable d = Drawable.createFromStream(ims, null);
				img.setImageDrawable(d);
			}
			
		catch(IOException ex){
			
			
		}
		
		// Runs on each onCreate, so a new screen never shows rows from an earlier pack.
		MedList = new ArrayList<HashMap<String,String>>();
		progress = (ProgressBar) findViewById(R.id.orderstatusLoadingDel);
		
	}

	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * Takes the molecule as its single argument and returns the raw reply text, or whatever
	  * postParamsAndfindJSON returns.
	  */
	 public class MedicineListDis extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 0 is the value of View.VISIBLE, so the spinner is shown only if it is hidden.
			if(progress.getVisibility() != 0){
				progress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> OrderListName = new ArrayList<NameValuePair>();
			System.out.println("Post data info is"+args[0]);
			OrderListName.add(new BasicNameValuePair("molecule", args[0]));
			// The brand id is always sent as "0".
			OrderListName.add(new BasicNameValuePair("brand_id", "0"));
						
			String url ="http://shop.example/api.php?method=medicine_molecule";
			String jsonStr = com.garvadex.PocketTrack.Utility.postParamsAndfindJSON(url, OrderListName);
			OrderListName.clear();
			return jsonStr;
		}
		
		
		
		@Override
		protected void onPostExecute(String result) {
			
			if (progress.getVisibility() == 0) {
				progress.setVisibility(View.GONE);
			}
		
			// A null reply is reported as a network problem and the list is left untouched.
			if(result==null){

				Toast.makeText(getApplicationContext(),"Check Network.",Toast.LENGTH_LONG).show();
				return;
			}


			if (mPage != -1) {
	        	try {
					// getString throws JSONException when "status" or "message" is missing; the
					// catch below skips parsing, but the adapter is still set on whatever MedList
					// already holds.
					JSONObject json=new JSONObject(result);
					String status=json.getString("status");
					String message=json.getString("message");
					
					// Either test lets parsing go on, and "message" is then read again as an
					// array; a string there makes getJSONArray throw. Expected reply:
					// {"status":"success","message":[{"brand_name":...,"company":...,"mrp":...,"pack":...}]}.
					if (status.contains("success")||message.contains("msg")) {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonMainNode = jsonObject.getJSONArray("message");

						int lengthJsonArr = jsonMainNode.length();
						// A child missing any of the four keys throws and ends the loop, keeping
						// the rows added before it.
						for (int i = 0; i < lengthJsonArr; i++) {
							/****** Get Object for each JSON node. ******/
							JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

							/******* Fetch node values **********/
							String name 		= jsonChildNode.getString("brand_name").toString();
							String company 	= jsonChildNode.getString("company").toString();
							String amount 		= jsonChildNode.getString("mrp").toString();
							String packSize 	= jsonChildNode.getString("pack").toString();
							
							HashMap<String, String> map = new HashMap<String, String>();

							
							map.put("brand_name", name);
							map.put("company",	company);
							map.put("mrp", amount);
							map.put("pack", packSize);
							
							Moleculelist.MedList.add(map);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A new adapter over the shared static list is built on every completed load.
				adapter= new SearchMoleculeAdapter(Moleculelist.this, Moleculelist.MedList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				if (mPage != -1)
					mPage++;
	        }
			
		}

}
}
