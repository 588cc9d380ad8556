/*
 * Turns incoming push messages into a single status-bar notification. onHandleIntent runs on the
 * service's worker thread and sorts each message by type. For ordinary messages it reads the
 * "title", "message" and optional "img_url" extras, calls downloadBitmap for the image, then
 * showNotification builds and posts the notification. Title and message may contain HTML: the tags
 * are stripped for the notification text and rendered for the custom layout. The wakeful intent
 * from GcmBroadcastReceiver is completed at the end of showNotification, after the notification is
 * posted.
 */
package com.valravan.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.valravan.sdk.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GcmIntentService extends IntentService {

	/**
	 * Resource names are looked up at run time in the host app's package, so the drawables
	 * "gcm_icon" and "gcm_noti_icon" and the layout "push" must exist there; a missing name yields
	 * id 0.
	 */
	private void showNotification(String title, String message, Bitmap images, Intent intent) {
		

		Logger.log("_htmlTitle : " + title);
		Logger.log("_htmlMsg : " + message);
		Logger.log("_gcm_image : " + images);
		Logger.log("_intent : " + intent);
		
		int smallIconRsId = getResources().getIdentifier("gcm_icon", "drawable", getPackageName());
		int badgeIconRsId = getResources().getIdentifier("gcm_noti_icon", "drawable", getPackageName());
		
		// The non-greedy pattern removes each tag separately, e.g. "<b>Hi</b> there" becomes "Hi
		// there"; a greedy pattern would drop everything from the first "<" to the last ">".
		String plainMessage = message.replaceAll("\\<.*?>","");
		String plainTitle = title.replaceAll("\\<.*?>","");

		NotificationManager mNM = null;
		mNM = (NotificationManager) GcmIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens the app's launcher activity, the same one started from
		// the home screen.
		Intent actIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, actIntent, 0);

		Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), smallIconRsId);
		
		RemoteViews contentView = new RemoteViews(getPackageName(), getApplicationContext().getResources().getIdentifier("push", "layout", getApplicationContext().getPackageName()));
		
		// API 19 and below get white text on black; newer versions get black text on white.
		if (Build.VERSION.SDK_INT <= 19) { // KITKAT
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_basebackground", "id", getApplicationContext().getPackageName()), "setBackgroundColor", Color.BLACK);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_background", "id", getApplicationContext().getPackageName()), "setBackgroundColor", Color.BLACK);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_title", "id", getApplicationContext().getPackageName()), "setTextColor", Color.WHITE);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_message", "id", getApplicationContext().getPackageName()), "setTextColor", Color.WHITE);
		} else {
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_basebackground", "id", getApplicationContext().getPackageName()), "setBackgroundColor", Color.WHITE);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_background", "id", getApplicationContext().getPackageName()), "setBackgroundColor", Color.WHITE);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_title", "id", getApplicationContext().getPackageName()), "setTextColor", Color.BLACK);
			contentView.setInt(getApplicationContext().getResources().getIdentifier("push_message", "id", getApplicationContext().getPackageName()), "setTextColor", Color.BLACK);
		}
		contentView.setImageViewResource(getApplicationContext().getResources().getIdentifier("push_icon", "id", getApplicationContext().getPackageName()), smallIconRsId);
		// Unlike the plain strings above, these views receive the HTML rendered by Html.fromHtml,
		// so bold or colored markup is kept.
		contentView.setTextViewText(getApplicationContext().getResources().getIdentifier("push_title", "id", getApplicationContext().getPackageName()), Html.fromHtml(title));
		contentView.setTextViewText(getApplicationContext().getResources().getIdentifier("push_message", "id", getApplicationContext().getPackageName()), Html.fromHtml(message));

		// The builder is tied to channel "news"; on Android O and later that channel is created
		// below before notify, and a notification posted to a channel that does not exist is not
		// shown.
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this, "news")
				.setSmallIcon(badgeIconRsId)
				.setLargeIcon(largeIcon)
				.setTicker(plainTitle)
				.setContentTitle(plainTitle)
				.setContentText(plainMessage)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		// Passing the builder attaches the style to it, so the expanded notification shows the
		// full plainMessage instead of one truncated line.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder).bigText(plainMessage);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("news", "NEWS", NotificationManager.IMPORTANCE_DEFAULT);
			if (mNM != null) {
				mNM.createNotificationChannel(channel);
			}
		}
		// The fixed id 1 means each new push replaces the previous notification rather than adding
		// another.
		mNM.notify(1, builder.build());
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents one at a time on a background thread, so the network
		// download below does not block the main thread.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 **/

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Logger.log("Send error : " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Logger.log("Deleteed error : " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Logger.log("Success : " + extras.toString());

				// A missing "title" or "message" extra throws on toString() and is
				// caught here, so no notification is shown for that push.
				try {
					// img_url is optional; without it downloadBitmap receives null and returns
					// null.
					showNotification(extras.get("title").toString(), extras.get("message").toString(), downloadBitmap(extras.get("img_url") != null ? extras.get("img_url").toString() : null), intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when url is null or empty, and also when connecting, reading or decoding fails,
	 * since the exception is caught and bitmap keeps its null value.
	 */
	private Bitmap downloadBitmap(String url) {
		if( url != null && !url.isEmpty())
        {
			Bitmap bitmap = null;
	        try{
	        	URL aURL = new URL(url); 
		        URLConnection conn = aURL.openConnection(); 
		        // Connecting waits at most 5000 ms and each read at most 10000 ms, which bounds
		        // how long a slow image server can stall the worker thread.
		        conn.setConnectTimeout(5000);
		        conn.setReadTimeout(10000);

		        bitmap = BitmapFactory.decodeStream((InputStream)conn.getContent());
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	        return bitmap;
		}
		
		
		return null;
	}
}
