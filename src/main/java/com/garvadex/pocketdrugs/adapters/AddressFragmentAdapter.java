/*
 * Binds the same address rows as AddressAdapter, but for a layout without a select button, so rows
 * offer only delete and edit. The backing list is static, so every instance shares it, and each
 * new instance replaces it with an empty one. Delete asks for confirmation, drops the row locally,
 * then sends a deleteAddress request and reports the outcome in a toast. Edit stores the item in
 * the static addrr and opens EditAddressFragment while the current activity stays open.
 */
package com.garvadex.pocketdrugs.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvadex.pocketdrugs.EditAddressFragment;
import com.garvadex.pocketdrugs.R;
import com.garvadex.utils.WebSvcTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragmentAdapter extends BaseAdapter
{
	Context 						mCtx;
	Activity 						mCtx1;
	/**
	 * Static: code holding an older adapter sees the list created by the newest constructor call.
	 */
	public static ArrayList<AddressItem>			mAddresses;
	String is_place,date,order_id,order_type,payment_info;
	AddressItem addr;
	AddressFragmentAdapter mAdapter;
	SharedPreferences sp;
	WebSvcTask mSearch;
	public static AddressItem addrr;
	
	public AddressFragmentAdapter(Context ctx)
	{
		mCtx = ctx;
		// The cast throws ClassCastException when ctx is not an Activity, so only an activity can
		// host this adapter.
		mCtx1 = (Activity) ctx;
		mAddresses = new ArrayList<AddressItem>();
	}
	
	/**
	 * Listeners are told the data is invalid before the entries are removed; the list object
	 * itself is kept.
	 */
	public void clear()
	{
		notifyDataSetInvalidated();
		mAddresses.clear();
	}
	
	public boolean add(String sAddress1, String sAddress2, String sAddress3, String sPincode, 
			String sCity,String district,String state)
	{
		boolean bSuccess = false;
		
		if (sAddress1 != null && sPincode != null && sCity != null)
		{
			mAddresses.add(new AddressItem(sAddress1,sAddress2,sAddress3,sPincode,sCity,district,state));
			notifyDataSetChanged();
			
			bSuccess = true;
		}
		
		return (bSuccess);
	}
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
		return (pos);
	}

	public View getView(final int pos, View vConv, ViewGroup vg) 
	{
		LayoutInflater 	mInflater = LayoutInflater.from(mCtx);
		View 			v = vConv;
		
		if (v == null)
		{
			v = mInflater.inflate(R.layout.address_item_fragment, vg, false);
		}
		addr = (AddressItem) getItem(pos);
		
		TextView tvAddress = (TextView) v.findViewById(R.id.tvAddressItemFull);
		tvAddress.setText(addr.getAddressLine1()
		                                 +"\r\n"+addr.getAddressLine2()+"\r\n"+addr.getAddressLine3()+"\r\n"
				 +addr.getCity()+"\r\n"+addr.getDistrict()+"\r\n"+addr.getState()
				 +"\r\n"+addr.getPincode());

		Button btnDelete = (Button) v.findViewById(R.id.btnAddressItemDelete);
		
		btnDelete.setTag(new Integer(pos));
		btnDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder adb;

				// Nothing changes until Yes is pressed; No only closes the dialog.
				adb = new AlertDialog.Builder(mCtx);
				adb.setTitle("Delete Address");
				adb.setMessage("Are you sure want to delete address?");
				adb.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// v here is the delete button from the outer handler, so its tag gives the
						// row position from when the row was last bound.
						int iPos = (Integer) v.getTag();
						// As in AddressAdapter, the request is sent and the row is removed at
						// once, without waiting for the reply.
						delete(((AddressItem) getItem(iPos)).getAddress_Id());
						
						mAddresses.remove(iPos);
						notifyDataSetChanged();
						return;
					}
				});
				adb.setNegativeButton("No", null);
				adb.show();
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
				
				// Unlike AddressAdapter, the hosting activity is not finished, so returning from
				// the edit screen lands back here.
				Intent i = new Intent(mCtx1,EditAddressFragment.class);
				  i.putExtra("address_id",addrr.getAddress_Id());
			    
				  mCtx1.startActivity(i);
			}
		});
		
		return (v);
	}

	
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
						// Success shows a toast, and an error reply is read but shows nothing. A
						// reply without status, or non-JSON text that leaves jo empty, shows
						// Invalid Server Response.
						if ("success".equals(jo.getString("status")))
						{
							Toast.makeText(mCtx,"Address is deleted", Toast.LENGTH_LONG).show();
						} 
						else if ("error".equals(jo.getString("status"))) 
						{
							jo.getString("message");
						}
					} catch (JSONException e) 
					{
						Toast.makeText(mCtx,"Invalid Server Response", Toast.LENGTH_LONG).show();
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
