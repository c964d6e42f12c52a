/*
 * Receives Firebase Cloud Messaging events: a new token is stored and later registered with the
 * server, and a data message carrying push_type becomes a system notification. onMessageReceived
 * copies the data map into a Bundle and hands it to generateNotification. generateNotification
 * loads the push_* fields, builds a PendingIntent to Notification_BroadCast carrying those values,
 * and posts the notification. It picks a big-text style, or a big-picture style whose image
 * getBitmapFromURL downloads. The push_* fields are shared state that each message overwrites
 * before it is read.
 */
package com.velralin.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.util.Pref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FCMMessaging extends FirebaseMessagingService {

    /**
     * Initialised with the service instance itself and used as the Context for the PendingIntent,
     * channel creation and colour lookup.
     */
    private Context context = this;

    /**
     * Written at the start of every generateNotification call and read later in the same call; any
     * value may be null when its key is absent from the payload.
     */
    String push_title = "", push_msg = "", push_type = "", push_img_url = "", push_name = "", push_root_url = "",auction_id="",auction_event_id="";
    /**
     * Filled on first use by getManager and reused afterwards.
     */
    NotificationManager notificationManager = null;

    /**
     * Saves the refreshed token first, so the registration call that runs 2000 ms later on the
     * main looper can read it from Pref.
     */
    @Override
    public void onNewToken(String token) {
        Pref.getIn().setFcm_token(token);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConstants.sendRegistrationToServer(getApplicationContext());
            }
        }, 2000);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            try {
                // Only the data payload is read; a message with no data entries produces nothing
                // here.
                if (remoteMessage.getData().size() > 0) {
                    Bundle extras = new Bundle();
                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        extras.putString(entry.getKey(), entry.getValue());
                    }
                    // A data message without a push_type key is dropped, which also guarantees a
                    // non-null channel id in generateNotification.
                    if (remoteMessage.getData().size() > 0 && extras.getString("push_type") != null) {
                        generateNotification(extras);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole build inside a try, so any failure (bad channel, decode error) is printed and
     * no notification is shown.
     */
    private void generateNotification(Bundle bundle) {
        push_title = bundle.getString("push_title");
        push_msg = bundle.getString("push_msg");
        push_type = bundle.getString("push_type");
        push_img_url = bundle.getString("push_img_url");
        push_root_url = bundle.getString("push_root_url");
        push_name = bundle.getString("push_name");
        auction_event_id = bundle.getString("auction_event_id");
        auction_id = bundle.getString("auction_id");
        try {
            Bitmap launcherIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
            // The empty channel id serves only below Android O; from O on the builder is replaced
            // by one bound to the push_type channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "");
            NotificationCompat.BigTextStyle bigTextStyle = null;
            NotificationCompat.BigPictureStyle bigPictureStyle = null;
            Intent intent = new Intent(this, Notification_BroadCast.class);
            // Null values become "" so the receiving activity can compare the extras to "" without
            // a null check.
            intent.putExtra("push_msg", push_msg != null ? push_msg : "");
            intent.putExtra("push_type", push_type != null ? push_type : "");
            intent.putExtra("push_img_url", push_img_url != null ? push_img_url : "");
            intent.putExtra("push_name", push_name != null ? push_name : "");
            intent.putExtra("push_root_url", push_root_url != null ? push_root_url : "");
            intent.putExtra("push_title", push_title != null ? push_title : "");
            intent.putExtra("auction_event_id", auction_event_id != null ? auction_event_id : "");
            intent.putExtra("auction_id", auction_id != null ? auction_id : "");
            // The fixed action and target make every such intent match for PendingIntent purposes,
            // so only the request code keeps them apart.
            intent.setAction("0");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Example: getTime() = 5,000,000 ms gives 5000 s, 5000 % Integer.MAX_VALUE = 5000,
            // plus 10000 = 15000; two messages within the same second share a code, and
            // FLAG_UPDATE_CURRENT then replaces the earlier extras.
            int iUniqueId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 10000;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Each distinct push_type becomes its own channel, all named "VelraLin"; creating
                // a channel whose id already exists adds no duplicate.
                NotificationChannel mChannel = new NotificationChannel(push_type, "VelraLin", importance);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(context).createNotificationChannel(mChannel);
                mBuilder = new NotificationCompat.Builder(context, push_type);
            }
            mBuilder.setSmallIcon(getSmallIcon());
            mBuilder.setLargeIcon(launcherIcon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

            mBuilder.setContentTitle(push_title);
            mBuilder.setContentText(push_msg);
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(push_title);
            bigTextStyle.bigText(push_msg);
            // A missing or empty image URL selects the big-text style; otherwise the picture style
            // is used, and its summary shows the message.
            if (push_img_url == null || push_img_url.length() == 0) {
                mBuilder.setStyle(bigTextStyle);
            } else {
                // A failed download returns null, which is passed on as the picture.
                bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(getBitmapFromURL(push_img_url));
                bigPictureStyle.setSummaryText(push_msg);
                mBuilder.setStyle(bigPictureStyle);
            }
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSound(alarmSound);
            mBuilder.setAutoCancel(true);

            // The id is whole seconds since the epoch, e.g. 5000 in the example above, so a second
            // notification in the same second replaces the first.
            getManager(getApplicationContext()).notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the first NotificationManager obtained and ignores the context passed on later calls.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Opens a connection, decodes the stream into a Bitmap and closes it; any exception, including
     * a URL whose connection is not an HttpsURLConnection and so fails the cast, is printed and
     * yields null.
     */
    public static Bitmap getBitmapFromURL(String imgUrl) {
        URL url = null;
        try {
            url = new URL(imgUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same monochrome mipmap for every notification.
     */
    private int getSmallIcon() {
        return R.mipmap.noti_white;
    }
}
