/*
 * Receives Firebase Cloud Messaging callbacks and turns them into a stored token, local
 * notifications, sounds and an in-app broadcast. onNewToken saves each refreshed registration
 * token in shared preferences. onMessageReceived sends a notification payload to
 * handleNotification and a data payload to handleDataMessage, then broadcasts the last extracted
 * text and plays the default notification sound. handleDataMessage builds the tap intent from the
 * payload ids and a stored preference, then picks one of three show methods depending on the
 * background check and on whether an image URL is present. The title and message fields are
 * written by handleDataMessage and read later by saveindatabase.
 */
package velbenia.pedidos.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.DetailPage;
import velbenia.pedidos.activity.MainActivity;
import velbenia.pedidos.activity.ProductList;
import velbenia.pedidos.activity.Splash;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

/**
 * Comprueba si es para una notificacion o un mensaje en la app
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced with a new instance on every image or background show call; handleNotification uses
     * its own local of the same name instead.
     */
    private NotificationUtils notificationUtils;
    /**
     * Together with title, holds the values of the most recent data message until the next data
     * message overwrites them.
     */
    private String message;
    private String title;

    sqliteHelper sqliteHelper;
    /**
     * The same id is given to the NotificationChannel and to the NotificationCompat builder; on
     * API 26 and later a notification posted to a channel id that was never created is not shown.
     */
    public static final String CHANNEL_ID = "PEDIDOS";


    /**
     * Called by FCM whenever the registration token changes; the new token is passed straight to
     * storage.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        storeRegIdInPref(s);
    }

    private void storeRegIdInPref(String token) {
        // The token is kept under "regId" and overwritten on each refresh.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.e(TAG, "sendRegistrationToServer11");
        Log.e(TAG, "token stored");
        editor.putString("regId", token);
        // apply writes the preference asynchronously, so this callback returns without waiting for
        // disk.
        editor.apply();
    }

    /**
     * The two payload checks are independent, so a message carrying both runs both handlers; for
     * example a body "A" with data message "B" broadcasts "B".
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, " From: " + remoteMessage.getFrom());
        // Stays empty when neither payload supplies text, and the broadcast below then carries an
        // empty string.
        String mensaje = "";  // esto es : Status result
        Log.d(TAG, "onMessageReceived init : ");
        if (remoteMessage == null) {
            Log.d(TAG, "onMessageReceived remote  : null");
            return;
        }

        // Checkeo si es una notificacion . la  mayoria de los eventos
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "onMessageReceived remote.notification : not null ");
            Log.e(TAG, "MyOrderPage Body: " + remoteMessage.getNotification().getBody());
            mensaje = remoteMessage.getNotification().getBody(); // esto es : Status result
            handleNotification(remoteMessage.getNotification().getBody()); // esto es : Body

        }

        // Checkeo si es un mensaje
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "onMessageReceived remote.data.size : >0 ");
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // getString throws when the data has no "message" key; the catch then skips
                // handleDataMessage, so such a message shows no notification and mensaje keeps the
                // notification body.
                JSONObject json = new JSONObject(remoteMessage.getData());
                mensaje = json.getString("message");
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        // enviar por broadcast a la notificacion
        try {
            Log.d(TAG, "onMessageReceived enviando broadcast:  ");
            // pushNotification viene a ser el IDKey de Broadcast = Noti , mensaje es un identificador
            Intent datos = new Intent("pushNotification");
            datos.putExtra("message", mensaje);
            getApplication().sendBroadcast(datos);
            Log.d(TAG, " : ya se envio");
            // Runs for every message that reaches this point, whichever payloads were present, on
            // top of any sound played by the handlers.
            playSound();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reproduce el tono de notificacion cuando la app esta en primer plano.
     */
    private void handleNotification(String message) {
        Log.d(TAG, " handleNotification: mensaje " + message);
        // Sound plays here only when the background check returns false; in the background this
        // method does nothing but log.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Log.d(TAG, "handleNotification : isAppisinBackGround false ");
            // app esta en primer plano, al recibir la notificacion envie el tono directamente
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            Log.d(TAG, "handleNotification : sound");
            notificationUtils.playNotificationSound();
        } else {
            Log.d(TAG, "handleNotification : isAppIsInBackground true ");
        }
    }

    /**
     * Procesa el mensaje de datos y muestra la notificacion, en primer plano o en background
     */
    private void handleDataMessage(JSONObject json) {
        Log.d(TAG, " handleDataMessage : json " + json);
        try {
            // optString returns an empty string for a missing key rather than null, so the routing
            // below depends on the length checks; optBoolean defaults to false.
            title = json.optString("title");
            message = json.optString("message");
            boolean isBackground = json.optBoolean("is_background");
            String imageUrl = json.optString("image");
            String timestamp = json.optString("timestamp");
            String idNegocio = json.optString("restaurant_id");
            String idNegocioVista = json.optString("view_restaurant_id");
            String idProducto = json.optString("product_id");
            String nombreNegocio = json.optString("name");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);
            Log.e(TAG, "idNegocio: " + idNegocio);
            Log.e(TAG, "nombreNegocio: " + nombreNegocio);
            Log.e(TAG, "idProducto: " + idProducto);
            Log.e(TAG, "idNegocioVista: " + idNegocioVista);

            // The date passed on is taken from the device clock in 24-hour year-month-day
            // hour:minute:second form; the payload timestamp is only logged.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String date = sdf.format(cal.getTime());
            Intent resultIntent;
            // Routing: with no stored latitudecur the tap opens Splash. Otherwise the default is
            // MainActivity. A non-empty restaurant_id opens ProductList with detail_id and the
            // name, plus product_id when that is present too. Failing that, a non-empty
            // view_restaurant_id opens DetailPage. Example: restaurant_id "12" and product_id ""
            // gives ProductList with detail_id "12" and no product_id extra. Each non-default
            // route also stores "viewnoti" under accion_vista.
            if (MyPreference.getValor(getApplicationContext(), "latitudecur") == null) {
                resultIntent = new Intent(getApplicationContext(), Splash.class);
            } else {
                resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                if (idNegocio != null && idNegocio.length() > 0) {
                    if (idProducto != null && idProducto.length() > 0) {
                        resultIntent = new Intent(getApplicationContext(), ProductList.class);
                        MyPreference.setValor(getApplicationContext(), "accion_vista", "viewnoti");
                        resultIntent.putExtra("detail_id", idNegocio);
                        resultIntent.putExtra("restaurent_name", nombreNegocio);
                        resultIntent.putExtra("product_id", idProducto);
                    } else {
                        resultIntent = new Intent(getApplicationContext(), ProductList.class);
                        MyPreference.setValor(getApplicationContext(), "accion_vista", "viewnoti");
                        resultIntent.putExtra("detail_id", idNegocio);
                        resultIntent.putExtra("restaurent_name", nombreNegocio);
                    }
                } else if (idNegocioVista != null && idNegocioVista.length() > 0) {
                    MyPreference.setValor(getApplicationContext(), "accion_vista", "viewnoti");
                    resultIntent = new Intent(getApplicationContext(), DetailPage.class);
                    resultIntent.putExtra("res_id", idNegocioVista);
                    resultIntent.putExtra("name_restaurant", nombreNegocio);
                }
            }
            // Added whatever the route, so every target activity receives the message text.
            resultIntent.putExtra("message", message);
            // Foreground without an image goes to showNotificationMessage, which builds its own
            // channel and notification; with an image both cases use the big-image path.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Log.d(TAG, "handleDataMessage notiutles : is app in background false");
                // app esta en primer plano , por lo que muestra la notificacion
                if (TextUtils.isEmpty(imageUrl)) {
                    Log.d(TAG, "handleDataMessage : imageurl esta vacio");
                    showNotificationMessage(getApplicationContext(), title, message, date, resultIntent);
                } else {
                    Log.d(TAG, "handleDataMessage : iamge url no es vacio ");
                    // imagen esta presente, ,mostrar notificacion con la imagen
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, date, resultIntent, imageUrl);
                }


            } else {
                Log.d(TAG, "handleDataMessage not utils : is app backgroind true ");
                Log.d(TAG, "handleDataMessage intent : open Main activity ");
                // La aplicacion esta en background, entonces muestra la notificacion en la barra

                if (TextUtils.isEmpty(imageUrl)) {
                    Log.d(TAG, "handleDataMessage : sin iamgen ");
                    showNotificationMessageWithNotBigImage(getApplicationContext(), title, message, date, resultIntent);
                } else {
                    Log.d(TAG, "handleDataMessage : con iamgen");
                    // imagen esta presente, ,mostrar notificacion con la imagen
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, date, resultIntent, imageUrl);
                }

            }
        } catch (Exception e) {
            // Any failure while reading or showing ends the method without posting a notification;
            // the caller still broadcasts and plays a sound.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Inserts the current title and message fields with the constant "from" in column bool into
     * the notification table, so it gives meaningful rows only after handleDataMessage has set
     * those fields.
     */
    private void saveindatabase() {
        Log.d(TAG, " : save data base");
        sqliteHelper = new sqliteHelper(getApplicationContext());
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        Log.e("fsddf", title + "::" + message);
        values.put("title", title);
        values.put("message", message);
        values.put("bool", "from");
        db.insert("notification", null, values);

    }

    /**
     * Mostrando notificacion text; al pulsarla se envia el broadcast pushNotificationAbrir.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {

        // Tapping this notification sends the broadcast "pushNotificationAbrir" instead of
        // starting an activity.
        Log.d(TAG, " show Notification message : title " + title + " mesage " + message + " timestamp " + timeStamp + " intent " + intent);
        // se crea notificationManager; en android Oreo o superior se debe hacer configuracion adicional
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        Log.d(TAG, "showNotificationMessage creamos la notificacion: ");
        // Desde Oreo (api 26) la notificacion necesita un canal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "showNotificationMessage : mayor o igual a Oreo api 26 ");
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "my_channel", importance);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values are millisecond durations that alternate, starting with a pause: wait 100,
            // vibrate 200, wait 300, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);


            notificationManager.createNotificationChannel(notificationChannel);
            Log.d(TAG, "showNotificationMessage : se creo la chanel y se seteo en noti manager por >= oreo");
        }

        Intent pushIntent = new Intent("pushNotificationAbrir");
        // The fixed request code 1200 with FLAG_UPDATE_CURRENT means every call reuses the same
        // PendingIntent, so all these notifications share one tap action.
        PendingIntent intentabrir = PendingIntent.getBroadcast(getApplicationContext(), 1200, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // config notificacion
        Notification notification;
        // PRIORITY_DEFAULT applies only below API 26; from Oreo onward the channel's
        // IMPORTANCE_HIGH governs how the notification interrupts.
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.velbenia_icono_noti)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSecond))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.velbenia_icono))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(intentabrir)

                .build();

        Log.d(TAG, "showNotificationMessage se envia la notificacion: ");
        // A random id from 0 to 10000 inclusive usually gives each notification its own slot, but
        // two equal draws make the newer one replace the older.
        notificationManager.notify(new Random().nextInt(10001) /* ID of notification */, notification);
        Log.d(TAG, "showNotificationMessage : sonido ");
        playSound();
    }


    /**
     * Mostrando alerta notificaion , imagen
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        Log.d(TAG, " showNotificactionMessageWithBigImage: ");
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK empties
        // that task first so the target opens alone; this changes the caller's intent object.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
        playSound();
    }

    /**
     * Mostrando alerta notificacion sin imagen
     */
    private void showNotificationMessageWithNotBigImage(Context context, String title, String message, String timeStamp, Intent intent) {
        Log.d(TAG, " showNotificationMessageWithNotBigImage: ");
        notificationUtils = new NotificationUtils(context);
        // Same flags as the image path, so both background-capable routes open the target activity
        // in a cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
        playSound();
    }


    /**
     * Reproduce el sonido
     */
    private void playSound() {
        Log.d(TAG, " playSound : ");
        // Plays the user's default notification ringtone directly, apart from any sound configured
        // on the notification channel.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
        r.play();
    }
}
