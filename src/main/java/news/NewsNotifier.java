/*
 * Posts a heads-up notification for one news group that opens NewsActivity with that group id when
 * tapped. On Android O and later it first registers the channel, read from string resources, that
 * the builder then posts on. Every failure is swallowed, so a bad call simply shows nothing.
 */
package news;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

import androidx.core.app.NotificationCompat;

public final class NewsNotifier {

	public static void showNotification(Context context, int group_id, String title, String message) {

		// A negative group id posts nothing; zero and positive ids are used directly as the
		// notification id, so a newer notification for the same group replaces the earlier one.
		if( group_id < 0 ) return;
		try {
			Intent intent = new Intent( context, NewsActivity.class );
			intent.putExtra( "group_id", group_id );
			// The cast runs before the mask, so the low 32 bits of the time are cut to 28, giving
			// a non-negative request code that differs per call and keeps each PendingIntent
			// distinct.
			PendingIntent pIntent = PendingIntent.getActivity( context, (int) System.currentTimeMillis() & 0xfffffff, intent, PendingIntent.FLAG_MUTABLE );

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String CHANNEL_ID = context.getString( R.string.notification_channel_id );
			String CHANNEL_NAME = context.getString( R.string.notification_channel_name );
			String CHANNEL_DESCRIPTION = context.getString( R.string.notification_channel_description );

			// Channels only exist from API 26, so older devices skip straight to the builder.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				try {
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel mChannel = new NotificationChannel( CHANNEL_ID, CHANNEL_NAME, importance );
					mChannel.setDescription( CHANNEL_DESCRIPTION );
					mChannel.enableLights(true);
					mChannel.setLightColor( Color.RED);
					mChannel.enableVibration( true);
					// The channel plays no sound and relies on the vibration pattern and red light
					// instead.
					mChannel.setSound( null, null );
					mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
					mChannel.setShowBadge( false );
					manager.createNotificationChannel( mChannel );
				}catch( Exception e ) {}
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID );
			builder.setTicker( message );
			builder.setSmallIcon( R.drawable.unifsana_sign );
			Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.unifsana_sign );
			builder.setLargeIcon( bitmap );
			builder.setContentTitle( title );
			builder.setContentText( message );
			// BigTextStyle lets the expanded notification show the whole message instead of one
			// truncated line.
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText( message );
			builder.setStyle( bigTextStyle );
			builder.setContentIntent( pIntent );
			// Auto-cancel removes the notification once the user taps it.
			builder.setAutoCancel( true );
			Notification notification = builder.build();
			manager.notify( group_id, notification );
		}catch( Exception e ) {}

	}
}
