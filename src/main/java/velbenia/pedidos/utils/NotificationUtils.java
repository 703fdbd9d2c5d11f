/*
 * Turns a title, message and timestamp into a system notification whose tap fires a PendingIntent
 * wrapping the given Intent. The five-argument overload also tries to download an image and
 * switches to a big-picture layout when that works. The class can also play the default
 * notification sound, and has a static check for whether a foreground process of this app exists.
 */
package velbenia.pedidos.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import velbenia.pedidos.R;

/**
 * Shows the tray notifications of push messages; a tap opens the intent they were built with.
 */
public class NotificationUtils {

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // Passing null as the image URL takes the text-only path.
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an image URL that can be fetched the notification shows the picture; otherwise it
     * shows the text alone.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null or empty message posts nothing at all, whatever the title.
        if (TextUtils.isEmpty(message)) return;
        // When the Intent matches an earlier one apart from extras, request code 0 with
        // FLAG_UPDATE_CURRENT reuses that PendingIntent and overwrites its extras. An older
        // notification's tap then carries the new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, MyFirebaseMessagingService.CHANNEL_ID)
                .setSmallIcon(R.drawable.velbenia_icono_noti)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.velbenia_icono))
                .setColor(ContextCompat.getColor(mContext, R.color.colorSecond))
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The download runs on the calling thread, with 5 s to connect and 5 s per read; a null or
        // empty URL skips it.
        Bitmap picture = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O (API 26). Creating one with an existing id again does
        // not change its importance, so the first importance stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(MyFirebaseMessagingService.CHANNEL_ID,
                    "my_channel", NotificationManager.IMPORTANCE_HIGH));
        }
        // Posting under a fixed id replaces any notification already shown under that id; picture
        // and text notifications use separate Config constants.
        manager.notify(picture != null ? Config.NOTIFICATION_ID_BIG_IMAGE : Config.NOTIFICATION_ID, builder.build());
    }

    /**
     * Returns null on any failure (bad URL, timeout, HTTP error) and also when BitmapFactory
     * cannot decode the data.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            // getRingtone can return null when the default sound cannot be resolved; other
            // failures are printed and ignored.
            if (r != null) r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only FOREGROUND importance counts, so a process that is merely VISIBLE is treated as
            // background; the app is foreground if any such process lists this package.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String active : process.pkgList) {
                    if (active.equals(context.getPackageName())) return false;
                }
            }
        }
        return true;
    }
}
