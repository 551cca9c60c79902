/*
 * Inflates the orders layout and does nothing else on creation.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class OrdersActivity extends Activity {

	ListView mOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
	}
}
