/*
 * Handles cloud messaging broadcasts. Registration results update the stored registration id and
 * app version. Each incoming chat message is saved to the database. When it comes from someone
 * else while the app is not in the foreground, it is also announced as a notification. Two static
 * maps, shared by every receiver instance, give each sender a stable notification id and count
 * messages per id. cancelPendingNotifications clears both maps along with all shown notifications.
 * The methods touching the maps are static synchronized, so they share the class lock.
 */
package net.galvenex.motalk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.NavigableMap;
import java.util.TreeMap;

import net.galvenex.motalk.R;
import net.galvenex.motalk.app.ChatFragment;
import net.galvenex.motalk.app.MainActivity;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.emoji.Emojis;
import net.galvenex.motalk.monitor.AppMonitor;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Sender id to notification id. Ids start at 1 and are handed out in arrival order.
     */
    private static final NavigableMap<String, Integer> ids = new TreeMap<String, Integer>();
    /**
     * Notification id to how many messages it has announced since the last clear.
     */
    private static final NavigableMap<Integer, Integer> numbers = new TreeMap<Integer, Integer>();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // In all three registration outcomes the current version code is stored next to the
        // registration id. An error or an unregistration empties the id, so GcmRegistrar will
        // register again.
        if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(action)) {
            if (intent.hasExtra("error")) {
                Me.set(context, Me.Key.RegistrationId, "");
                Me.set(context, Me.Key.AppVersion, String.valueOf(getAppVersion(context)));
            } else if (intent.hasExtra("registration_id")) {
                Me.set(context, Me.Key.RegistrationId, intent.getStringExtra("registration_id"));
                Me.set(context, Me.Key.AppVersion, String.valueOf(getAppVersion(context)));
            } else if (intent.hasExtra("unregistered")) {
                Me.set(context, Me.Key.RegistrationId, "");
                Me.set(context, Me.Key.AppVersion, String.valueOf(getAppVersion(context)));
            }
            return;
        } else if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
            // Messages are ignored until the user has an id.
            if(!Me.get(context, Me.Key.Id).equalsIgnoreCase("")){
                // A message needs a version, both names and a sender, plus text or an image.
                // Anything missing drops it silently.
                if(intent.hasExtra("v") && intent.hasExtra("display_name") && intent.hasExtra("first_name") && intent.hasExtra("sender_id") && (intent.hasExtra("message") || intent.hasExtra("image"))) {
                    // Only payload versions 2 and 3 are accepted, compared ignoring case.
                    if(intent.getStringExtra("v").equalsIgnoreCase("2") || intent.getStringExtra("v").equalsIgnoreCase("3")) {
                        String deviceId = intent.getStringExtra("device_id");
                        // A message carrying this device's own device id is skipped.
                        if (!TextUtils.equals(deviceId, Me.get(context, Me.Key.DeviceId))) {
                            String receiverId = intent.getStringExtra("receiver_id");
                            String senderId = intent.getStringExtra("sender_id");
                            String firstName = intent.getStringExtra("first_name");
                            String displayName = intent.getStringExtra("display_name");
                            String message = intent.getStringExtra("message");
                            String image = intent.getStringExtra("image");
                            // Server time arrives in seconds, so "12" becomes 12000 ms. A missing
                            // timestamp makes parseLong throw NumberFormatException, which
                            // propagates out of onReceive.
                            long timestamp = Long.parseLong(intent.getStringExtra("timestamp")) * 1000L;

                            // When this user sent the message from another device, the
                            // conversation belongs to the receiver; otherwise it belongs to the
                            // sender.
                            boolean fromMyself = TextUtils.equals(senderId, Me.get(context, Me.Key.Id));
                            String recipientId = fromMyself ? receiverId : senderId;
                            Database db = Database.getInstance(context);
                            // When both are present, image takes precedence over message as the
                            // stored text and decides the type.
                            db.saveMessage(recipientId, displayName, image != null ? image : message, timestamp, !fromMyself, image != null ? Message.Type.image : Message.Type.emoji);
                            db.setUserConversationState(recipientId, displayName, !fromMyself);
                            // Only messages from others trigger a notification, and only while
                            // AppMonitor reports the app is not in the foreground.
                            if (!fromMyself && !AppMonitor.isForeground()) {
                                int notificationId = getNotificationIdForUser(senderId);
                                int notificationNumber = getNotificationNumberForId(notificationId);
                                Intent messageIntent = new Intent(context, MainActivity.class);
                                messageIntent.setAction(ChatFragment.ACTION_MESSAGE_RECEIVED);
                                messageIntent.putExtra(ChatFragment.ARG_RECEIVER_ID, senderId);
                                messageIntent.putExtra(ChatFragment.ARG_RECEIVER_DISPLAY_NAME, displayName);
                                // Using the notification id as request code keeps one
                                // PendingIntent per sender. FLAG_UPDATE_CURRENT replaces its
                                // extras with the latest sender data.
                                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                String notification;
                                // Before Jelly Bean, and for images, the notification shows a
                                // generic line instead of the emoji text.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && image == null) {
                                    notification = context.getString(R.string.notification_emojis_received, firstName, Emojis.getEditableFromString(context, message));
                                } else {
                                    notification = context.getString(R.string.notification_message_received, firstName);
                                }

                                showNotification(context, notificationId, notificationNumber, contentIntent, notification);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the id already given to this user or the next free one. With users A then B, A gets
     * 1 and B gets 2, and A again gets 1. The empty-map branch gives the same result as size + 1.
     */
    private static synchronized int getNotificationIdForUser(String userId) {
        int id;
        if (ids.isEmpty()) {
            id = 1;
            ids.put(userId, id);
        } else {
            if (ids.containsKey(userId)) {
                id = ids.get(userId);
            } else {
                // ids only grow until cleared, so the next free id is one past the count
                id = ids.size() + 1;
                ids.put(userId, id);
            }
        }
        return id;
    }

    /**
     * Each call counts one more message for the id, so the third message from a sender returns 3.
     * That number is shown on its notification.
     */
    private static synchronized int getNotificationNumberForId(int id) {
        int number;
        if (numbers.containsKey(id)) {
            number = numbers.get(id) + 1;
            numbers.put(id, number);
        } else {
            number = 1;
            numbers.put(id, number);
        }
        return number;
    }

    /**
     * Clearing both maps makes the next sender get id 1 again and restarts every count at 1.
     */
    public static synchronized void cancelPendingNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        ids.clear();
        numbers.clear();
    }

    private static void showNotification(Context context, int notificationId, int notificationNumber, PendingIntent intent, CharSequence message) {

        // The icon and title come from the application's own icon and label.
        int icon = context.getApplicationInfo().icon;
        String title = context.getString(context.getApplicationInfo().labelRes);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
            .setHintHideIcon(true)
            .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wearable_background));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(icon)
            .setTicker(message)
            .setWhen(System.currentTimeMillis())
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentTitle(title)
            .setContentText(message)
            .setNumber(notificationNumber)
            .setContentIntent(intent)
            .extend(wearableExtender);

        Notification notification;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }

        // Auto-cancel removes the notification when it is tapped. The LED, in the primary color,
        // blinks 500 ms on and 1250 ms off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = context.getResources().getColor(R.color.primary);
        notification.ledOnMS = 500;
        notification.ledOffMS = 1250;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the sender's id replaces that sender's earlier notification instead of adding
        // another, so one entry per sender shows the running count.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns the installed versionCode. A missing package is rethrown as an unchecked exception.
     */
    protected static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
