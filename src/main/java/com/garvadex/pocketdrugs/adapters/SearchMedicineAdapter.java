/*
 * Lists medicine search results, each row a map of strings keyed by SearchMedicineActivity
 * constants, and opens Moleculelist with a row's details when the row is tapped. getView inflates
 * a fresh row each time, fills it from the map, and sets the price in a font loaded from assets.
 * The click handler reads values back from the row's text views rather than from the map, so the
 * text formats set in getView and the substrings taken on click must stay in step.
 */
package com.garvadex.pocketdrugs.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvadex.pocketdrugs.Moleculelist;
import com.garvadex.pocketdrugs.R;
import com.garvadex.pocketdrugs.SearchMedicineActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMedicineAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	Button reorder;
	/**
	 * resultp is overwritten by each getView call and holds the map of the row built last.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	final Handler mHandler = new Handler();

	public SearchMedicineAdapter(Context context,
			ArrayList<HashMap<String, String>> get_medicine) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		data = get_medicine;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused; every call inflates a new row.
		View itemview = inflater.inflate(R.layout.getmedicine, parent, false);
		resultp = (HashMap<String, String>) data.get(position);
		
		// The font is loaded from the asset on each getView call, and createFromAsset throws if
		// the asset cannot be read.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"Rupee_Foradian.ttf");
		System.out.println("tf is" + tf);
		TextView percent = (TextView) itemview.findViewById(R.id.percentt);
		TextView pack = (TextView) itemview.findViewById(R.id.pack);
		TextView units = (TextView) itemview.findViewById(R.id.units);
		// The percent view is hidden and never filled, so the unit_prize extra sent on click
		// carries whatever text the layout itself gives it.
		percent.setVisibility(View.GONE);
		
		TextView m_name = (TextView) itemview.findViewById(R.id.txtmedName);
		TextView m_amount = (TextView) itemview.findViewById(R.id.txtmedAmount);
		TextView m_qty = (TextView) itemview.findViewById(R.id.txtmedQty);
		TextView m_compo = (TextView) itemview.findViewById(R.id.composition);

		m_name.setText(resultp.get(SearchMedicineActivity.DMedicine_Name));
		m_amount.setTypeface(tf);
		units.setText(resultp.get(SearchMedicineActivity.DMed_PackSize));
		pack.setText(resultp.get(SearchMedicineActivity.DMed_Type));
		// A one-character prefix is put before the total, and the click handler drops it with
		// substring(1).
		m_amount.setText("`"+resultp.get(SearchMedicineActivity.DMed_Total));
		
		m_qty.setText(resultp.get(SearchMedicineActivity.DMed_Company));
		m_compo.setText("Composition: " + resultp.get(SearchMedicineActivity.DMed_Molecule));
		
		itemview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The views are looked up on the clicked row itself, so they hold the values
				// getView set for that row.
				TextView m_name = (TextView) v.findViewById(R.id.txtmedName);
				TextView m_amount = (TextView) v.findViewById(R.id.txtmedAmount);
				TextView m_qty = (TextView) v.findViewById(R.id.txtmedQty);
				TextView m_compo = (TextView) v.findViewById(R.id.composition);
				TextView percent = (TextView) v.findViewById(R.id.percentt);
				TextView pack = (TextView) v.findViewById(R.id.pack);
				TextView units = (TextView) v.findViewById(R.id.units);
				System.out.println("*****************"+m_compo.getText().toString());
				
				Intent i= new Intent(context, Moleculelist.class);
				// strip the "Composition: " prefix and the rupee sign added above
				i.putExtra("molecule", m_compo.getText().toString().substring(13));
				i.putExtra("mrp", m_amount.getText().toString().substring(1));
				i.putExtra("company", m_qty.getText().toString());
				i.putExtra("brandname", m_name.getText().toString());
				i.putExtra("pack_size", units.getText().toString());
				i.putExtra("type", pack.getText().toString());
				i.putExtra("unit_prize", percent.getText().toString());
		
				context.startActivity(i);
				
			}
		});
		return itemview;
	}

}
