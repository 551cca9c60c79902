/*
 * Binds Activity_ReOrder's MedList to rows of medicine name, total and quantity, reading each
 * value under the ReMedicine_Name, ReMed_Total and ReMed_Quantity keys that MedicineList writes.
 * The list is held by reference, so rows appended later are counted without building a new
 * adapter.
 */
package com.garvadex.PocketTrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MedListReorderAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<HashMap<String, String>> data;
	HashMap<String, String> resultp = new HashMap<String, String>();
	Button reorder;

	public MedListReorderAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		data = arraylist;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new row for every call, ignoring convertView, which also serves getListViewSize
	 * when it measures each position with a null view; a missing key gives null, shown as empty
	 * text.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemview = inflater.inflate(R.layout.activity_order_medicine_row,
				parent, false);

		// A position past the end of the list throws IndexOutOfBoundsException.
		resultp = data.get(position);

		TextView m_name = (TextView) itemview.findViewById(R.id.txtmedName);
		TextView m_amount = (TextView) itemview
				.findViewById(R.id.txtmedAmount);
		TextView m_qty = (TextView) itemview.findViewById(R.id.txtmedQty);

		m_name.setText(resultp.get(Activity_ReOrder.ReMedicine_Name));

		m_amount.setText(resultp.get(Activity_ReOrder.ReMed_Total));

		m_qty.setText(resultp.get(Activity_ReOrder.ReMed_Quantity));

		// With a listener set the row is clickable, so a tap stops here and does nothing more.
		itemview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		return itemview;
	}

}
