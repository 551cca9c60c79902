/*
 * Turns each order map in the list handed to the constructor into a freshly inflated row. Each row
 * shows the order id, the order date, the processed date and the status, and the status is colored
 * by its value. The maps must use the static key names of Activity_OrderList, which is the shape
 * that Activity_OrderList.OrderListView builds from the server reply. Tapping a row opens one of
 * five detail screens, chosen by the status string. The reorder button, shown only for delivered
 * orders, opens the reorder screen. The fields resultp, reorder and reasonText are overwritten on
 * every getView call, so values that click handlers need later are first copied into final locals.
 */
package com.garvadex.PocketTrack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvadex.pocketdrugs.Activity_OrderList;
import com.garvadex.PocketTrack.Activity_OrderApproved;
import com.garvadex.PocketTrack.Activity_OrderDelivered;
import com.garvadex.PocketTrack.Activity_OrderDispatched;
import com.garvadex.PocketTrack.Activity_OrderPlaced;
import com.garvadex.PocketTrack.Activity_Order_Cancel;
import com.garvadex.PocketTrack.Activity_ReOrder;
import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	
	/**
	 * Shared by reference with the caller, and getCount reads its size live.
	 */
	ArrayList<HashMap<String, String>> data;
	Button reorder;
	/**
	 * Reassigned on each getView call, so after rendering it holds the last row built, not
	 * necessarily the row that was clicked.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	String reasonText;
	public OrderListAdapter(Context context,
			ArrayList<HashMap<String, String>> updateListData) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		data = updateListData;
	}

	@Override
	public int getCount() {
		return data.size();
		
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here, and every id below is 0, so row data is reached only
		// through getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only signals invalidation and leaves the backing list untouched, so getCount reports the
	 * same size afterwards.
	 */
	public void clear() {
		notifyDataSetInvalidated();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemview;
		// convertView is ignored and a new row is inflated on every call, so no views or listeners
		// carry over from a recycled row.
		itemview = inflater.inflate(R.layout.activity_orderlist_row, parent,
				false);
		resultp = data.get(position);

		TextView o_id; 
		TextView o_date;
		TextView o_pdate;
		TextView o_status;
		
		
		o_id = (TextView) itemview.findViewById(R.id.txtOrderid);
		o_date = (TextView) itemview.findViewById(R.id.txtOrderDateTime);
		o_pdate = (TextView) itemview.findViewById(R.id.txtOrderDateTime2);
		o_status = (TextView) itemview.findViewById(R.id.txtOrderStatus);
		reorder = (Button) itemview.findViewById(R.id.btnReorder);
		
		o_id.setText(resultp.get(Activity_OrderList.Order_Id));
		o_date.setText(resultp.get(Activity_OrderList.Order_Date));
		String pdate = resultp.get(Activity_OrderList.Order_PDate);
		// Processed dates of six characters or fewer count as absent: a 19-character timestamp is
		// shown as it is, while an empty string shows the fallback text.
		if(pdate.length()>6)
		{
			o_pdate.setText(resultp.get(Activity_OrderList.Order_PDate));
		}
		else
		{
			o_pdate.setText("Not Available");
		}
		// Read back from the view that was just filled, so it is the order id with surrounding
		// whitespace trimmed; being final, it is captured by the reorder handler.
		final String rid =((TextView) itemview.findViewById(R.id.txtOrderid)).getText().toString().trim();
		
		// Codes 1 to 4 map to fixed messages, and any other code leaves reasonText empty.
		String reasonCode = resultp.get(Activity_OrderList.Cancel_Reason);
		reasonText = "";
		if(reasonCode.equals("1")){
			reasonText = "Your Prescription is not visible";
			Log.e("value of 1====", reasonText);
			}
			else if(reasonCode.equals("2")){
			reasonText = "We do not deliver schedule X or Narotic Drugs";
			Log.e("value of 2====", reasonText);
			}
			else if(reasonCode.equals("3")){
			reasonText = "Your Address is Wrong";
			Log.e("value of 3====", reasonText);
			}
			else if(reasonCode.equals("4")){
			reasonText = "No one was available at given address";
			Log.e("value of 1====", reasonText);
			}
			else if(reasonCode.length() < 2){
			reasonText = "";
			Log.e("value of 4====", reasonText);
			
			}
		// keep this row's reason for its click handler
		final String reason = reasonText;
		
		// The status must match one of five values exactly, including case; any other value keeps
		// the layout's own status text and makes a row tap do nothing.
		final String status = resultp.get(Activity_OrderList.Order_Status);
		
		if (status.equals("Approved")) 
		{
			o_status.setTextColor(Color.parseColor("#ff8f43"));
			o_status.setText(status);
			}
		else if (status.equals("Canceled")) 
		{
			o_status.setTextColor(Color.parseColor("#FF0000"));
			o_status.setText(status);
			}
		else if (status.equals("Placed")) 
		{
			o_status.setTextColor(Color.parseColor("#d600a3"));
			o_status.setText(status);
			}
		else if (status.equals("Dispatched"))
			{
			o_status.setTextColor(Color.parseColor("#0000ff"));
			o_status.setText(status); 
			}
		
		else if (status.equals("Delivered")) 
		{
			o_status.setTextColor(Color.parseColor("#40b000"));
			o_status.setText(status);
			}
		
		// Only ever turns the button on; for other statuses the button keeps the visibility
		// declared in the row layout, which holds because each row is freshly inflated.
		if(status.equals("Delivered")){
			reorder.setVisibility(View.VISIBLE);
		}
		Log.e("Status=======", status);
		
		reorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NEW_TASK is required because context can be an application context, as
				// Activity_OrderList passes one, and starting an activity from a non-activity
				// context needs this flag.
				Intent intent = new Intent(context, Activity_ReOrder.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("oid", rid);
				context.startActivity(intent);
			}
		});
		itemview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (status.equals("Approved")) 
				{
					// arg0 is the tapped row, so the id and date come from that row's own views;
					// pDate carries the order date, not the processed date.
					String id =((TextView) arg0
								.findViewById(R.id.txtOrderid)).getText()
								.toString().trim();
					
					String pdate = ((TextView) arg0
							.findViewById(R.id.txtOrderDateTime)).getText()
							.toString().trim();

						Intent intent = new Intent(context,
								Activity_OrderApproved.class);
						intent.putExtra("oid", id);
						intent.putExtra("pDate", pdate);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
				}
				else if (status.equals("Canceled"))
					
				{
					String id =((TextView) arg0
							.findViewById(R.id.txtOrderid)).getText()
							.toString().trim();
				String pdate = ((TextView) arg0
						.findViewById(R.id.txtOrderDateTime)).getText()
						.toString().trim();
					Intent intent = new Intent(context,
							Activity_Order_Cancel.class);
					intent.putExtra("oid", id);
					intent.putExtra("pDate", pdate);
					// Only the canceled branch passes a reason, taken from the final copy made
					// when this row was built.
					intent.putExtra("reason", reason);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} 
				else if (status.equals("Placed")) 
				{
					String id =((TextView) arg0
							.findViewById(R.id.txtOrderid)).getText()
							.toString().trim();
				String pdate = ((TextView) arg0
						.findViewById(R.id.txtOrderDateTime)).getText()
						.toString().trim();

					Intent intent = new Intent(context,
							Activity_OrderPlaced.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.putExtra("oid", id);
					intent.putExtra("pDate", pdate);
					context.startActivity(intent);
				}
				else if (status.equals("Dispatched")) 
				 {
					String id =((TextView) arg0
								.findViewById(R.id.txtOrderid)).getText()
								.toString().trim();
					String pdate = ((TextView) arg0
							.findViewById(R.id.txtOrderDateTime)).getText()
							.toString().trim();

					Intent intent = new Intent(context,
							Activity_OrderDispatched.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.putExtra("oid", id);
					intent.putExtra("pDate", pdate);
					context.startActivity(intent);
				}
				else if (status.equals("Delivered")) {
					String id =((TextView) arg0
								.findViewById(R.id.txtOrderid)).getText()
								.toString().trim();
					
					String pdate = ((TextView) arg0
							.findViewById(R.id.txtOrderDateTime)).getText()
							.toString().trim();

					Intent intent = new Intent(context,
							Activity_OrderDelivered.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("oid", id);
					intent.putExtra("pDate", pdate);
					context.startActivity(intent);
				}
			}
				
		});
		
		return itemview;
	}
}
