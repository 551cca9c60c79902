package com.garvadex.gcmnotification;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers that broadcast text to receivers. A receiver must register for the matching action
 * string to see the message.
 */
public final class CommonGCMUtility {

	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "Foresight GCM";

	public static final String DISPLAY_MESSAGE_ACTION = "com.huggleapp.pushnotifications.DISPLAY_MESSAGE";
	public static final String REGISTRATION_SUCCESS = "com.doodleblue.DineIn.REGISTRATION_SUCCESS";
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {

		// Both helpers put the text under EXTRA_MESSAGE, so receivers read a single key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
	context.sendBroadcast(intent);
	}

	public static void registrationSuccess(Context context, String message) {
		Intent intent = new Intent(REGISTRATION_SUCCESS);
		        intent.putExtra(EXTRA_MESSAGE, message);
		        context.sendBroadcast(intent);
	}

	
}
