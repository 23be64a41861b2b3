/*
 * Receives Google Cloud Messaging intents passed on by GcmBroadcastReceiver and turns order
 * messages into in-app broadcasts or status-bar notifications. For an "api_request_order" message
 * it wakes the screen and formats the price. It broadcasts an "order" intent when the SQLite
 * screen states show home without an incoming order. When the app is in the background it also
 * stores the order and posts a grouped notification, or only plays the taxi sound if the order id
 * equals the last one seen. An "api_expired_orders" message broadcasts "expiredorder" while both
 * home and incoming are set; StateManager keeps the last order id across runs.
 */
package com.obsator.taxi.driver.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obsator.taxi.driver.HomeActivity;
import com.obsator.taxi.driver.R;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.StateManager;
import com.obsator.taxi.driver.obj.CostumerData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a {@code
 * WakefulBroadcastReceiver}) holds a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * Never changed from 0, so every notification this service posts shares one id.
     */
    private int notifid = 0;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private Uri soundNotif;
    private StateManager state;
    private SQLiteHandler db;
    /**
     * Formatted price of the message being handled, reset for each order message and null when the
     * raw value cannot be parsed.
     */
    String price;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Built here from the service's own Context, which is attached by the time onHandleIntent
        // runs.
        state = new StateManager(this);
        db = new SQLiteHandler(this);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.e("message type", "" + messageType);
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM will be extended in the future with new message types, just ignore any message types you're not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e("TAKSI", "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e("TAKSI", "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Selects the branch below; only "api_request_order" and "api_expired_orders" are
                // acted on, and any other value passes through with nothing done.
                String api_type = intent.getExtras().getString("api_type");
                Log.e("TAKSI", "api_type -> " + api_type);
                if (api_type.equals("api_request_order")) {
                    // A bright-screen lock with ACQUIRE_CAUSES_WAKEUP turns the display on when
                    // acquired; releasing it right after lets the screen fall back to its usual
                    // timeout.
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    @SuppressWarnings("deprecation")
                    PowerManager.WakeLock screenLock = pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                    screenLock.acquire();
                    screenLock.release();
                    // Every order field arrives as a string extra; a missing key gives null, which
                    // is passed along unchanged to the broadcast, the notification and the stored
                    // record.
                    String name = intent.getExtras().getString("full_name");
                    String phone = intent.getExtras().getString("phone");
                    String location_detail = intent.getExtras().getString
                            ("location_detail");

                    String d_location_detail = intent.getExtras().getString
                            ("d_location_detail");

                    String id_customers = intent.getExtras().getString("id_customers");

                    String latitude = intent.getExtras().getString("latitude");
                    String longitude = intent.getExtras().getString("longitude");
                    String d_latitude = intent.getExtras().getString("d_latitude");
                    String d_longitude = intent.getExtras().getString("d_longitude");

                    String distance_far = intent.getExtras().getString("distance_far");
                    String price_ori = intent.getExtras().getString("price");


                    String id_orders = intent.getExtras().getString
                            ("id_orders");

                    String photo = intent.getExtras().getString
                            ("photo");

                    // The "#,###" pattern groups thousands with no decimals. For example, "25000"
                    // becomes "Rp. 25,000", using the default locale's grouping sign. If the price
                    // is missing or not a plain number, price is null.
                    DecimalFormat formatterPrice = new DecimalFormat("#,###");
                    try {
                        price = "Rp. " + formatterPrice.format(Double.parseDouble(price_ori));
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                        price = null;
                    }
                    // The in-app broadcast goes out only when SQLiteHandler reports the "home"
                    // state set and the "incoming" state not set.
                    if (db.getState("home") && !db.getState("incoming")) {
                        gotOrder(getApplicationContext(), name, phone,
                                location_detail, d_location_detail, id_customers, latitude,
                                longitude, d_latitude, d_longitude, distance_far,
                                price, id_orders, photo);

                    }

                    // Runs whether or not the broadcast was sent, so one message can produce both
                    // a broadcast and a notification.
                    if (isInBackground(getApplicationContext())) {
                        Log.d("id_l", state.getLastIdOrder());
                        Log.d("id_o", id_orders);

                        // Repeated deliveries of one order are told apart by id. Example: stored
                        // id "17" and message id "18" store "18" and notify; a second "18" only
                        // plays the sound. Before any order is stored the getter returns
                        // "invalid", so the first real id always differs.
                        if (!(state.getLastIdOrder().equals(id_orders))) {
                            state.setLastIdOrder(id_orders);
                            sendNotification(name, phone, location_detail, d_location_detail,
                                    id_customers, latitude,
                                    longitude, d_latitude, d_longitude, distance_far,
                                    price, id_orders, photo);
                        } else {
                            // MediaPlayer.create returns a prepared player; the completion
                            // listener releases it when the sound ends, so each replay frees its
                            // player.
                            MediaPlayer mp = MediaPlayer.create(this, R.raw.taxi);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mp.start();

                        }
                    }
                }

                // Handled as a separate check; the expiry notice reaches the app only while both
                // the "home" and "incoming" states are set.
                if (api_type.equals("api_expired_orders")
                        && db.getState("home")
                        && db.getState("incoming")
                        ) {
                    expiredOrder(getApplicationContext());
                }
            }

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Copies the order into an "order" broadcast under the app's own key names, for example
     * full_name becomes fullname and distance_far becomes dist; setPackage limits delivery to
     * receivers in this app's package.
     */
    static void gotOrder(Context context, String fullname, String phone, String locdetail,
                         String dlocdetail, String idcustomer,
                         String latitude, String longitude,
                         String dlatitude, String dlongitude,
                         String dist,
                         String price, String idorder, String photo) {
        Intent intent = new Intent("order");
        intent.setPackage(context.getPackageName());

        intent.putExtra("fullname", fullname);
        intent.putExtra("phone", phone);
        intent.putExtra("locdetail", locdetail);
        intent.putExtra("dlocdetail", dlocdetail);
        intent.putExtra("idcustomer", idcustomer);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("dlatitude", dlatitude);
        intent.putExtra("dlongitude", dlongitude);
        intent.putExtra("dist", dist);
        intent.putExtra("price", price);
        intent.putExtra("idorder", idorder);
        intent.putExtra("photo", photo);

        context.sendBroadcast(intent);
    }

    /**
     * Sends an "expiredorder" action broadcast carrying no extras and no target package.
     */
    static void expiredOrder(Context context) {
        Intent intent = new Intent("expiredorder");
        context.sendBroadcast(intent);
    }

    // Store the order and post a notification listing all pending orders.
    private void sendNotification(String fullname, String phone, String locdetail,
                                  String dlocdetail, String idcustomer, String latitude, String longitude,
                                  String dlatitude, String dlongitude, String dist, String price, String idorder,
                                  String photo) {

        // The order is saved first so that the count and the inbox lines built below already
        // include it.
        CostumerData cd = new CostumerData(fullname, phone, locdetail, dlocdetail, idcustomer,
                latitude, longitude, dlatitude, dlongitude, dist, price, idorder, photo);
        db.addOrder(cd);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Refers to the same raw "taxi" resource that MediaPlayer plays for repeated orders,
        // addressed by package name.
        soundNotif = Uri.parse("android.resource://" + getPackageName() + "/raw/taxi");
        // The vibration pattern starts with a one-second wait, then vibrates and pauses for one
        // second each, twice over.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setPriority(NotificationCompat.PRIORITY_MAX)

                        .setContentTitle("Order Received")
                        .setTicker(getResources().getString(R.string.app_name) + " - New Order")
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_stat_logo).setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(fullname))
                        .setContentText(fullname + " - " + locdetail)
                        .setAutoCancel(true)
                        .setSound(soundNotif)
                        .setNumber(db.getRowOrderCount())
                        .setGroup("TAKSISIAP")
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});


        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();

        // Title and lines come from every stored order; with three saved orders the expanded view
        // reads "3 new orders" followed by three "name - pickup" lines.
        inboxStyle.setBigContentTitle(db.getRowOrderCount() + " new orders");
        ArrayList<CostumerData> data = db.getOrder();
        for (int i = 0; i < data.size(); i++) {
            inboxStyle.addLine(data.get(i).getFull_name() + " - " + data.get(i).getLocation_detail());
        }
        inboxStyle.setSummaryText(getResources().getString(R.string.app_name));
        mBuilder.setStyle(inboxStyle);

        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code gives each PendingIntent its own slot, while FLAG_UPDATE_CURRENT
        // refreshes extras if a code repeats. CLEAR_TOP with SINGLE_TOP brings an existing
        // HomeActivity to the front instead of stacking another one.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);

        // Because the id is always 0, the single posted notification is updated in place with the
        // latest count and lines rather than a new one being added.
        mNotificationManager.notify(notifid, mBuilder.build());
    }

    // Returns true when the app is in the background.
    private boolean isInBackground(Context context) {
        // Starts as background and flips to foreground only when a match is found; an empty
        // process list leaves it true.
        boolean isInBackground = true;
        // Get the Activity Manager
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Check if the device is Lollipop and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // From Lollipop on, getRunningTasks no longer reports other apps' tasks, so this scans
            // running processes for a foreground one whose package list holds this app.
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only look at foreground processes
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        // Compare your app package
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Older versions read the top activity of the single most recent task and compare its
            // package with this app's.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }


}
