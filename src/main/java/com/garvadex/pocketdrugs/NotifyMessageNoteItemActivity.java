/*
 * Shows a message's date and body passed as two Intent extras; if either is missing, it shows an
 * error dialog whose OK button closes the activity.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class NotifyMessageNoteItemActivity extends Activity {

	/**
	 * Callers put the extras under these keys; onCreate reads the same literal strings.
	 */
	public static final String FIELD_DATED  = "message-dated-key";
	public static final String FIELD_DETAIL = "message-detail-key";
	
	TextView mDated;
	TextView mDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		mDated = (TextView)findViewById(R.id.messageNoteDated);
		mDetail = (TextView)findViewById(R.id.messageNoteDetail);
		
		String sDated = getIntent().getStringExtra("message-dated-key");
		String sDetail = getIntent().getStringExtra("message-detail-key");
		// Both extras must be non-null; empty strings are accepted and shown as they are.
		if ((sDated != null) && (sDetail != null)) {
			mDated.setText(sDated);
			mDetail.setText(sDetail);
		}
		else {
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage("Record does not exist")
			.setPositiveButton("OK", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					NotifyMessageNoteItemActivity.this.finish();
				}
			})
			.create();
			ad.show();
		}
	}
	
	
}
