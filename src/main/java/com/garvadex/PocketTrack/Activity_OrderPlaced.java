/*
 * Shows a placed order's id and date from the launching intent's "oid" and "pDate" extras;
 * String.valueOf shows a missing extra as the text "null".
 */
package com.garvadex.PocketTrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garvadex.pocketdrugs.R;

public class Activity_OrderPlaced extends Activity {

    private TextView txtOid,txtOdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);
        txtOid = (TextView) findViewById(R.id.txtOidpla);
        txtOdate = (TextView) findViewById(R.id.txtOidDateTimepla);
        Intent intent = getIntent();
        if (intent != null) {
            txtOid.setText(String.valueOf(intent.getStringExtra("oid")));
            txtOdate.setText(String.valueOf(intent.getStringExtra("pDate")));
        }
    }
}
