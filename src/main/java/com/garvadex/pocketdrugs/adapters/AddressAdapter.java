/*
 * Binds a list of AddressItem entries to list rows, each row showing the address one field per
 * line with select, delete and edit buttons. Rows are appended through add or addi, and each
 * append triggers a refresh. Select closes the hosting activity and opens Review_order with the
 * formatted address and its id. Edit stores the chosen item in the static addrr and opens
 * EditAddress. Delete removes the row at once and sends a deleteAddress request whose reply is
 * only reported through dialogs.
 */
package com.garvadex.pocketdrugs.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvadex.pocketdrugs.R;
import com.garvadex.pocketdrugs.Review_order;
import com.garvadex.utils.WebSvcTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter
{
	/**
	 * Inflation and all three button handlers use this activity: they call finish on it and launch
	 * the next screens from it.
	 */
	Activity 						mCtx;
	ArrayList<AddressItem>			mAddresses;
	String is_place,date,order_id,order_type,payment_info;
	AddressItem addr;
	AddressAdapter mAdapter;
	SharedPreferences sp;
	WebSvcTask mSearch;
	/**
	 * Static, so the item picked for editing stays reachable after this adapter and its activity
	 * are gone; every edit click overwrites it.
	 */
	public static AddressItem addrr;
	
	public AddressAdapter(Activity ctx)
	{
		mCtx = ctx;
		mAddresses = new ArrayList<AddressItem>();
	}
	
	public boolean add(String sAddress1, String sAddress2, String sAddress3, String sPincode, 
			String sCity,String district,String state)
	{
		boolean bSuccess = false;
		
		if (sAddress1 != null && sPincode != null && sCity != null)
		{
			// Arguments go in pincode-before-city order, matching the seven-argument AddressItem
			// constructor.
			mAddresses.add(new AddressItem(sAddress1,sAddress2,sAddress3,sPincode,sCity,district,state));
			notifyDataSetChanged();
			
			bSuccess = true;
		}
		
		return (bSuccess);
	}
	/**
	 * Same check as add, but the item keeps the server's address id and takes city before pincode,
	 * the order of the eight-argument AddressItem constructor.
	 */
	public boolean addi(String address_id,String sAddress1, String sAddress2, String sAddress3, String sCity, String district, String state, 
			String sPincode)
	{
		boolean bSuccess = false;
		
		if (sAddress1 != null && sPincode != null && sCity != null)
		{
			mAddresses.add(new AddressItem(address_id,sAddress1,sAddress2,sAddress3,sCity,district,state,sPincode));
			notifyDataSetChanged();
			
			bSuccess = true;
		}
		
		return (bSuccess);
	}

	/**
	 * Only reports whether advise is non-null; the list is not touched and no refresh happens.
	 */
	public boolean add(String advise)
	{
		boolean bSuccess = false;
		
		if (advise != null)
		{
			bSuccess = true;
		}
		
		return (bSuccess);
	}
   
	public int getCount() 
	{
		return (mAddresses.size());
	}
	
	public Object getItem(int pos) 
	{
		return (mAddresses.get(pos));
	}

	public long getItemId(int pos) 
	{
		// The position doubles as the id, so ids shift when a row above is deleted.
		return (pos);
	}

	public View getView(final int pos, View vConv, ViewGroup vg) 
	{
		LayoutInflater 	mInflater = LayoutInflater.from(mCtx);
		View 			v = vConv;
		
		// Recycled rows are reused as they are; every text, tag and listener below is rebound, so
		// nothing from the row's old position survives.
		if (v == null)
		{
			v = mInflater.inflate(R.layout.address_item, vg, false);
		}
		addr = (AddressItem) getItem(pos);
		TextView tvAddress = (TextView) v.findViewById(R.id.tvAddressItemFull);
		tvAddress.setText(addr.getAddressLine1()
		                                 +"\r\n"+addr.getAddressLine2()+"\r\n"+addr.getAddressLine3()+"\r\n"
				 +addr.getCity()+"\r\n"+addr.getDistrict()+"\r\n"+addr.getState()
				 +"\r\n"+addr.getPincode());
		
		Button btnSelect = (Button) v.findViewById(R.id.btnAddressItemSelect);
		
		// The handler reads the position back from this tag, and getView re-tags the button every
		// time the row is bound.
		btnSelect.setTag(new Integer(pos));
		btnSelect.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int iPos = (Integer) v.getTag();
				// This overwrites the shared addr field that getView also writes.
				addr = (AddressItem) getItem(iPos);

				String Spilitaddress = addr.getAddressLine1()
		                                 +"\r\n"
				                      +addr.getAddressLine2()+"\r\n"+addr.getAddressLine3()+"\r\n"
				                      +addr.getCity()+"\r\n"+
				                      addr.getDistrict()+"\r\n"+
				                      addr.getState()+"\r\n"+addr.getPincode();
				                                     System.out.println("value"+addr.getAddress_Id());                   
				                                     
				                                     // finish only marks the activity for closing; the
				                                     // intent below is still started from it.
				                                     mCtx.finish();
				 
				                                     Intent i = new Intent(mCtx,Review_order.class);
						                               i.putExtra("address",Spilitaddress);
						                               i.putExtra("address_id", addr.getAddress_Id());
						           		             
						                               // NO_HISTORY keeps Review_order off the back stack
						                               // once the user leaves it, and CLEAR_TOP closes
						                               // activities above an existing Review_order instead
						                               // of stacking a new copy.
						                               i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
														  mCtx.startActivity(i);
			}
		});
		
		Button btnDelete = (Button) v.findViewById(R.id.btnAddressItemDelete);
		
		btnDelete.setTag(new Integer(pos));
		btnDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int iPos = (Integer) v.getTag();
				// The request runs asynchronously, so the row is removed right after it is sent
				// and stays removed whatever the reply says.
				delete(((AddressItem) getItem(iPos)).getAddress_Id());
				
				// Removal uses the tagged index; notifyDataSetChanged then rebinds the rows so
				// later buttons get their shifted positions.
				mAddresses.remove(iPos);
				notifyDataSetChanged();
			}
		});

		Button btnEdit = (Button) v.findViewById(R.id.btnAddressItemEdit);
		
		btnEdit.setTag(new Integer(pos));
		btnEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int iPos = (Integer) v.getTag();
				addrr = (AddressItem) getItem(iPos);
				mCtx.finish();
				Intent i = new Intent(mCtx,EditAddress.class);
				  i.putExtra("address_id",addrr.getAddress_Id());
			    
				mCtx.startActivity(i);
			}
		});
		
		return (v);
	}

	
	/**
	 * Sends a GET with method deleteAddress and the given id, and onPostExecute parses the reply
	 * when the task ends. Nothing is shown when the request itself fails; dialogs appear only once
	 * a reply was read.
	 */
	public void delete(String address_id) 
	{
		mSearch = new WebSvcTask(null) 
		{
			@Override
			protected void onPostExecute(String sResult) 
			{
				JSONObject jo = new JSONObject();

				if (hasSucceeded())
				{
					String sData = getText();

					try 
					{
						// If the reply is not JSON, jo stays the empty object created above, and
						// the status lookup below throws, which ends in the not-deleted dialog.
						jo = new JSONObject(sData);
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
					try {
						jo.getJSONArray("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try 
					{
						// A status of error with message Not Deleted shows a dialog, and any other
						// error message shows nothing. A status other than success or error shows
						// the Error getting list dialog.
						if ("success".equals(jo.getString("status")))
						{
							// The row has already been removed from the list
						} 
						else if ("error".equals(jo.getString("status"))) 
						{
							String sMessage = jo.getString("message");
							if("Not Deleted".equals(sMessage))
							{
								AlertDialog ad = new AlertDialog.Builder(mCtx).setTitle("Sorry")
										.setMessage("this address is not deleted")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create();
								ad.show();
							}
						}
						else
						{
							AlertDialog ad = new AlertDialog.Builder(mCtx)
							.setTitle("Error")
							.setMessage("Error getting list")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
							ad.show();
						}
					} catch (JSONException e) 
					{
						// Reached when the reply has no status, or when an error reply has no
						// message.
						AlertDialog ad = new AlertDialog.Builder(mCtx).setTitle("Sorry")
								.setMessage("this address is not deleted")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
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
		.addParam("method", "deleteAddress")
		.addParam("address_id",address_id)
		.execute();
	}
}
