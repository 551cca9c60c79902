/*
 * Shows a cancelled order's id, date and reason from the "oid", "pDate" and "reason" extras of the
 * launching intent, fetching nothing from the network; a missing extra appears as the text "null"
 * through String.valueOf.
 */
package com.garvadex.PocketTrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garvadex.pocketdrugs.R;

public class Activity_Order_Cancel extends Activity {

    private TextView txtOid,txtOdate,txtCan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        txtOid = (TextView) findViewById(R.id.txtOidcl);
        txtOdate = (TextView) findViewById(R.id.txtOidDateTimecl);
        txtCan = (TextView) findViewById(R.id.txtReason);
        Intent intent = getIntent();
        if (intent != null) {
            txtOid.setText(String.valueOf(intent.getStringExtra("oid")));
            txtOdate.setText(String.valueOf(intent.getStringExtra("pDate")));
            txtCan.setText(String.valueOf(intent.getStringExtra("reason")));
        }
    }
}
