/*
 * Feeds GCM intents to the app with sendBroadcast after signing in through
 * Host.signInFromTheStart, then checks the database, the notifications and Me. push builds a
 * RECEIVE intent with v 2, the sender, MY_ID as receiver, the names, a single emoji, a device id
 * that is not this one and a timestamp in seconds. Each test changes single extras of it to reach
 * one branch: delivery in the background or foreground, pushes that are dropped, and own messages
 * from another device. REGISTRATION intents with error, registration_id or unregistered extras set
 * or clear the stored registration id.
 */
package net.galvenex.motalk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.R;
import net.galvenex.motalk.app.ChatActivity;
import net.galvenex.motalk.app.ChatFragment;
import net.galvenex.motalk.app.ChatListActivity;
import net.galvenex.motalk.app.MainActivity;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Me.Key;
import net.galvenex.motalk.data.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push received over GCM, and the receiver's registration branches. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    /**
     * Built from its code point, the emoji is a surrogate pair of two chars; the stored text must
     * come back equal to it.
     */
    private static final String SMILE = new String(Character.toChars(0x1F604));
    private static final String CASEY_ID = "10000000000000012";

    private Context context;
    private Intent chatListIntent;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        // Kept so the foreground test can open the chat list with it.
        chatListIntent = Host.signInFromTheStart(new Intent());
    }

    /** What GCM delivers for a message the backend pushed. */
    private Intent push(String senderId, String firstName, String displayName) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("v", "2").putExtra("sender_id", senderId).putExtra("receiver_id", Host.MY_ID)
                .putExtra("first_name", firstName).putExtra("display_name", displayName)
                .putExtra("message", SMILE).putExtra("device_id", "another-device")
                .putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private void deliver(Intent intent) throws Exception {
        context.sendBroadcast(intent);
        Host.waitFor(() -> true);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void inTheBackgroundSavesNotifiesPerSenderAndTheTapOpensTheChat() throws Exception {
        // Two pushes come from the friend, and one picture from Casey; the picture carries image
        // and no message extra.
        deliver(push(Host.FRIEND_ID, "Robin", Host.FRIEND_NAME));
        deliver(push(Host.FRIEND_ID, "Robin", Host.FRIEND_NAME));
        Intent picture = push(CASEY_ID, "Casey", "Casey Other").putExtra("image", "aW1hZ2U=");
        picture.removeExtra("message");
        deliver(picture);

        Database database = Database.getInstance(context);
        List<Message> messages = database.getMessagesByUserId(Host.FRIEND_ID);
        // Both pushes from the friend are stored as separate received messages.
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).isReceived());
        assertEquals(SMILE, messages.get(0).getText());
        assertTrue(database.getUsers(Host.FRIEND_NAME).get(0).isConversationUnread());
        assertEquals(Message.Type.image, database.getMessagesByUserId(CASEY_ID).get(0).getType());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The friend's notification sits under id 1 and Casey's under 2, so each sender gets its
        // own; number counts that sender's pushes, 2 and 1.
        Notification fromFriend = shadowOf(manager).getNotification(1);
        assertEquals(2, fromFriend.number);
        Notification fromCasey = shadowOf(manager).getNotification(2);
        assertEquals(1, fromCasey.number);
        // The notification text is built from the sender's first name, not the display name.
        assertEquals(context.getString(R.string.notification_message_received, "Casey"),
                shadowOf(fromCasey).getContentText().toString());

        // getSavedIntent gives the intent inside the notification's PendingIntent. Opening
        // MainActivity with it clears every notification and hands the chat on: MainActivity
        // starts the chat list, which starts ChatActivity with the friend's id and name.
        Intent tapped = shadowOf(fromFriend.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        assertTrue(notifications().isEmpty());
        Intent list = shadowOf(main).getNextStartedActivity();
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class, list).setup().get();
        Intent chat = shadowOf(chatList).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Host.FRIEND_ID, chat.getStringExtra(ChatFragment.ARG_RECEIVER_ID));
        assertEquals(Host.FRIEND_NAME, chat.getStringExtra(ChatFragment.ARG_RECEIVER_DISPLAY_NAME));
    }

    @Test
    public void inTheForegroundBoldsTheSenderWithoutANotification() throws Exception {
        // With the chat list built, the push arrives in the foreground: the sender's row turns
        // bold and no notification is posted.
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class, chatListIntent).setup().get();
        deliver(push(Host.FRIEND_ID, "Robin", Host.FRIEND_NAME));

        // The newest conversation comes first.
        ListView list = (ListView) chatList.findViewById(android.R.id.list);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals(Host.FRIEND_NAME, name.getText().toString());
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void ignoresPushesItMustNotShowAndFilesOwnMessagesAsSent() throws Exception {
        // A push with v 1 is dropped, and so is one that carries this device's own id; neither may
        // store a message.
        deliver(push(Host.FRIEND_ID, "Robin", Host.FRIEND_NAME).putExtra("v", "1"));
        deliver(push(Host.FRIEND_ID, "Robin", Host.FRIEND_NAME).putExtra("device_id", Me.get(context, Key.DeviceId)));
        assertTrue(Database.getInstance(context).getMessagesByUserId(Host.FRIEND_ID).isEmpty());

        // Sent from this account on another device: filed under the receiver, as sent and read.
        deliver(push(Host.MY_ID, "Sam", "Sam Tester").putExtra("receiver_id", Host.FRIEND_ID));
        // The message is filed under the receiver, the friend, not under MY_ID.
        Message mine = Database.getInstance(context).getMessagesByUserId(Host.FRIEND_ID).get(0);
        assertFalse(mine.isReceived());
        assertFalse(Database.getInstance(context).getUsers(Host.FRIEND_NAME).get(0).isConversationUnread());
        assertTrue(notifications().isEmpty());

        // With Me's id emptied, a push from any sender is dropped as well.
        Me.set(context, Key.Id, "");
        deliver(push(CASEY_ID, "Casey", "Casey Other"));
        assertTrue(Database.getInstance(context).getMessagesByUserId(CASEY_ID).isEmpty());
    }

    @Test
    public void registrationErrorsAndUnregisteringClearTheId() throws Exception {
        // Waits for the registration done at sign-in, so the error that follows has an id to
        // clear.
        Host.waitFor(() -> Me.get(context, Key.RegistrationId).length() > 0);
        // An error extra clears the id, a registration_id extra stores its value, and an
        // unregistered extra clears the id again.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("", Me.get(context, Key.RegistrationId));

        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "again"));
        assertEquals("again", Me.get(context, Key.RegistrationId));
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "net.galvenex.motalk"));
        assertEquals("", Me.get(context, Key.RegistrationId));
    }
}
