/*
 * Handles GCM callbacks. On registration the id is stored in shared preferences and reported
 * through CommonGCMUtility, while unregister, error and deleted-message events are forwarded as
 * display messages. The "message" extra of each incoming message is passed to
 * CommonGCMUtility.displayMessage and also posted as a system notification. generateNotification
 * picks the activity to open by a keyword in the text (approved, canceled, dispatched or
 * delivered, otherwise MainiActivity) and passes the digits of the text as the order id.
 */
package com.garvadex.pocketdrugs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.garvadex.PocketTrack.Activity_OrderApproved;
import com.garvadex.PocketTrack.Activity_OrderDelivered;
import com.garvadex.PocketTrack.Activity_OrderDispatched;
import com.garvadex.PocketTrack.Activity_Order_Cancel;
import com.garvadex.gcmnotification.CommonGCMUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * This static counter goes up once for each posted notification and is shown as the
	 * notification's number. It starts at 0 and is shared by every notification in the process.
	 */
	static int notificationCount; 
	public static String NOTf=null;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "My Own Device registered: regId = " + registrationId);
		Utility.setSharedPreference(context,"REGISTRATION_ID", registrationId);
		CommonGCMUtility.registrationSuccess(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_unregistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		String message = null;
		Bundle extras = intent.getExtras();
		// Every extra is logged. The message is read from the "message" key on each pass, so the
		// result is the same as one read, and it stays null if no such key is present.
		for (String key : extras.keySet()) {
			System.out.println("gcm My key: " + key);
			System.out.println("gcm My message value: "+ extras.get(key));
			message = extras.getString("message");
		}
		CommonGCMUtility.displayMessage(context, message);
		generateNotification(context, message);
	}
	/**
	 * Cancels the notification whose id is 1, then forwards order_id as a display message.
	 */
	public void deleteLocally(Context lContext, String order_id) {
		cancelNotification(lContext,1);		
		CommonGCMUtility.displayMessage(lContext, order_id);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonGCMUtility.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The base class's return value decides whether registration is retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		System.out.println("messa is" +message);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		Log.e("message msg - ", "" + message);
		String trimmed = message.trim();
		// Collect the digits of the message as the order id
		String number = "";
		// Every digit in the text is joined in order. For example, "Order 123 approved" gives
		// "123", and "Order 12 of 3" also gives "123".
		for (int i = 0; i < trimmed.length(); i++) {
			char num;
			num = trimmed.charAt(i);
			if (Character.isDigit(num)) {
				number = number + num;
			}
		}

		// The checks run in this order, so a text with both "approved" and "delivered" opens the
		// approved screen. Only the lower-case and capitalised spellings match, so "APPROVED"
		// falls through to MainiActivity.
		if (message.contains("Approved") || message.contains("approved")) {
			notificationIntent = new Intent(context,Activity_OrderApproved.class);
			notificationIntent.putExtra("oid", number);
			// pDate is the device's local time when the notification is built, not a time taken
			// from the message.
			notificationIntent.putExtra("pDate",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if (message.contains("canceled") || message.contains("Canceled")) {
			notificationIntent = new Intent(context,Activity_Order_Cancel.class);
			notificationIntent.putExtra("oid", number);
			notificationIntent.putExtra("pDate",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			// The reason extra is always this fixed text, whatever the message says. This branch
			// alone uses FLAG_ACTIVITY_NEW_TASK in place of single-top with clear-top.
			notificationIntent.putExtra("reason","Invalid Address");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if (message.contains("Dispatched")|| message.contains("dispatched")) {
			notificationIntent = new Intent(context,Activity_OrderDispatched.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("oid", number);
			notificationIntent.putExtra("pDate",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		}
		else if (message.contains("Delivered")|| message.contains("delivered")) {
			notificationIntent = new Intent(context,Activity_OrderDelivered.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("oid", number);
			notificationIntent.putExtra("pDate",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		}
		else
		{
			notificationIntent = new Intent(context,MainiActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		GCMIntentService.NOTf = "jordan";
		
		Random rand = new Random(); 
		// nextInt(8999) returns 0 to 8998, so k falls between 1000 and 9998. The same k is used as
		// the PendingIntent request code and the notification id, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of earlier notifications unless two draws collide.
		int k = rand.nextInt(8999) + 1000;
		
		PendingIntent intent = PendingIntent.getActivity(context,k, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// The notification is removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added only when this preference check returns false. A true
		// "noti-key" posts the notification silently.
		boolean isPlaySound = Utility.getSharedPreferencesBoolean(context,"noti-key");
		if (!isPlaySound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.number = notificationCount++;
		notificationManager.notify(k, notification);
	}

	public static void cancelNotification(Context ctx, int id) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(id);
	}
}
