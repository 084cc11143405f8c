/*
 * Turns Google Cloud Messaging intents passed on by GcmBroadcastReceiver into system notifications
 * that open ConnexionActivity when tapped. A send error posts the fixed text "0" and a deletion
 * posts "-1". A regular message posts its "message" extra, using the "uid" extra as the
 * notification id. After handling, the wake lock held by the receiver is released through
 * completeWakefulIntent.
 */
package lanvavel.mabimbo.android.old.lib;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    /**
     * Fetched again for every notification posted.
     */
    private NotificationManager mNotificationManager;
    private String TAG = "GCMService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // The getMessageType() intent parameter must be the intent you received
    // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle posts nothing, but the wake lock below is still released.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and deletions pass no uid, so they post under notification id 0.
                sendNotification("0", null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("-1", null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The received message and uid are also written to the log.
                sendNotification(extras.getString("message"), extras.getString("uid"));
                U.log(TAG, "Received: " + extras.getString("message")+" "+extras.getString("uid"));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String uid) {

        String application_title = getApplicationContext().getString(R.string.GAME_NAME);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0; tapping the notification starts ConnexionActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, ConnexionActivity.class), 0);

        // Auto-cancel removes the notification when tapped; BigTextStyle shows the whole message
        // when expanded; only-alert-once keeps a notification that is reposted under the same id
        // from alerting again.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(application_title)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg);

        // The uid becomes the notification id, so a later message with the same uid replaces the
        // earlier one, and every message without a uid shares id 0; a non-numeric uid makes
        // Integer.parseInt throw NumberFormatException.
        int paramUid = 0;
        if (uid != null) {
            paramUid = Integer.parseInt(uid);
        }

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(paramUid, mBuilder.build());
    }
}
