/*
 * Shows the "message" string extra of the launching intent in a single text view.
 */
package com.garvadex.gcmnotification;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garvadex.pocketdrugs.R;

public class NotificationShow extends Activity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifymessage_noteitem);

		String message = getIntent().getStringExtra("message");
		final TextView txtMessage = (TextView) findViewById(R.id.notifyMessageNoteDetail);
		txtMessage.setText(message);
	}
}
