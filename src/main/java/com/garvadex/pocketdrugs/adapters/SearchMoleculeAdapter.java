/*
 * Turns a list of string maps, one medicine each, into rows of the getmedicine layout showing
 * name, company, pack size and total price. Each row also shows the percentage by which that
 * medicine's unit price differs from the static Moleculelist.Selling_price, so that value has to
 * be set before the list is drawn.
 */
package com.garvadex.pocketdrugs.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvadex.pocketdrugs.Moleculelist;
import com.garvadex.pocketdrugs.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Medicines of the same molecule, each with how much its unit price differs
 * from the chosen medicine's (Moleculelist.Selling_price)
 */
public class SearchMoleculeAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> data;

	public SearchMoleculeAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and the asset typeface loaded on every call; convertView is
		// never reused.
		View itemview = LayoutInflater.from(context).inflate(R.layout.getmedicine, parent, false);
		HashMap<String, String> resultp = data.get(position);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");

		TextView m_amount = (TextView) itemview.findViewById(R.id.txtmedAmount);
		((TextView) itemview.findViewById(R.id.txtmedName)).setText(resultp.get(Moleculelist.DMedicine_Name));
		((TextView) itemview.findViewById(R.id.txtmedQty)).setText(resultp.get(Moleculelist.DMed_Company));
		((TextView) itemview.findViewById(R.id.units)).setText(resultp.get(Moleculelist.DMed_PackSize));
		m_amount.setTypeface(tf);
		// The backtick is drawn with the asset font set just above.
		m_amount.setText("`" + resultp.get(Moleculelist.DMed_Total));

		// Float divided by int is float division: a total of "120" and a pack size of "10" give
		// 12.0; a pack size of "0" gives Infinity instead of throwing, while text that does not
		// parse as a number throws NumberFormatException.
		float unitPrice = Float.parseFloat(resultp.get(Moleculelist.DMed_Total))
				/ Integer.parseInt(resultp.get(Moleculelist.DMed_PackSize));
		// With a unit price of 12.0 and Selling_price 10, this is (12 - 10) * 100 / 10 = 20.0,
		// shown as "20.0%"; a cheaper medicine gives a negative value, and a Selling_price of 0
		// gives Infinity or NaN.
		float percent = (unitPrice - Moleculelist.Selling_price) * 100 / Moleculelist.Selling_price;
		((TextView) itemview.findViewById(R.id.percentt)).setText(String.format("%.1f%%", percent));
		return itemview;
	}
}
