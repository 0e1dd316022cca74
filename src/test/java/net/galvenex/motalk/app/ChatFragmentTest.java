package net.galvenex.motalk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Api;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.data.User;
import net.galvenex.motalk.emoji.EmojiImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A conversation, the emoji composer, sending and viewing a picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /** A PNG of one red pixel, as a push carries it inline. */
    static final String RED_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    /**
     * A code point above 0xFFFF becomes a surrogate pair, so SMILE.length() is 2, which the emoji
     * count below divides by.
     */
    static final String SMILE = new String(Character.toChars(0x1F604));

    private Context context;
    private ChatListActivity chatList;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        // The intent that MainActivity started at the end of sign-in becomes ChatListActivity's
        // launch intent.
        chatList = Robolectric.buildActivity(ChatListActivity.class, Host.signInFromTheStart(new Intent())).setup().get();
    }

    /** Taps the user's row in the chat list and opens the conversation it starts. */
    private ChatActivity open(String name) throws Exception {
        // Idles the main looper first so the list has loaded its users.
        Host.waitFor(() -> true);
        ListView list = (ListView) chatList.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((User) list.getAdapter().getItem(i)).getDisplayName().equals(name)) {
                // Every row with that display name is clicked; the started activity is then read
                // back from the chat list's shadow.
                list.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(chatList).getNextStartedActivity();
        // visible() lays out real child rows, which the redraw check reads through getChildAt.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        Host.waitFor(() -> true);
        return activity;
    }

    private static ListView messages(ChatActivity activity) {
        return (ListView) activity.findViewById(R.id.chat_list);
    }

    private static View row(ChatActivity activity, int position) {
        ListView list = messages(activity);
        // A null convertView makes the adapter build a fresh row on each call, so rows read this
        // way are not the ones on the screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String time(ChatActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.item_time)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tapEmoji(int page, int position) {
        // Page grids carry the tags that EmojiPagerAdapter gives them.
        GridView grid = (GridView) popup().getContentView().findViewWithTag("EmojisGridView_" + page);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void showsTheConversationMarksItReadAndGoesUp() throws Exception {
        Database database = Database.getInstance(context);
        // The boolean picks the side: the true message's row shows the left avatar and the false
        // one the right, as the asserts below check.
        database.saveMessage(Host.FRIEND_ID, Host.FRIEND_NAME, "Hi " + SMILE, System.currentTimeMillis(), true, Message.Type.emoji);
        database.saveMessage(Host.FRIEND_ID, Host.FRIEND_NAME, SMILE + SMILE, System.currentTimeMillis(), false, Message.Type.emoji);
        database.setUserConversationState(Host.FRIEND_ID, Host.FRIEND_NAME, true);

        ChatActivity activity = open(Host.FRIEND_NAME);
        assertEquals(Host.FRIEND_NAME, activity.getTitle().toString());
        assertEquals(2, messages(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.leftAvatar).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.rightAvatar).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.leftAvatar).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.rightAvatar).getVisibility());
        // Two SMILE code points are 4 chars, and 4 / 2 = 2 emojis.
        assertEquals(2, ((TextView) row(activity, 1).findViewById(R.id.item_text)).getText().length() / SMILE.length());
        assertEquals("Hi " + SMILE, ((TextView) row(activity, 0).findViewById(R.id.item_text)).getText().toString());
        assertEquals("Just now", time(activity, 0));
        // A shown time is redrawn once a minute, however often its row was attached and shown.
        AtomicInteger redraws = new AtomicInteger();
        ((TextView) messages(activity).getChildAt(0).findViewById(R.id.item_time)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { redraws.incrementAndGet(); }
            @Override public void afterTextChanged(Editable s) { }
        });
        // One minute on, the watched time label must change exactly once.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Host.waitFor(() -> true);
        assertEquals(1, redraws.get());
        // Opening the conversation must clear the unread state set above.
        assertFalse(database.getUsers(Host.FRIEND_NAME).get(0).isConversationUnread());

        // Up is handled, towards the parent that the manifest names; the platform does the rest.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(ChatListActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void composesWithEmojisAndKeepsRecents() throws Exception {
        ChatActivity activity = open(Host.FRIEND_NAME);
        // The keyboard comes up: the window's visible frame ends 200 px higher. The popup then
        // takes the keyboard's height and lies over it, with no spacer.
        Display display = ShadowDisplay.getDefaultDisplay();
        // A display 200 px shorter stands in for the keyboard's height, which the popup must take
        // over.
        shadowOf(display).setHeight(display.getHeight() - 200);
        activity.findViewById(R.id.list_parent).requestLayout();
        Host.waitFor(() -> true);
        EditText content = (EditText) activity.findViewById(R.id.chat_content);
        content.performClick();
        Host.waitFor(() -> true);
        assertTrue(popup().isShowing());
        assertEquals(200, popup().getHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.footer_for_emoticons).getVisibility());
        ViewPager pager = (ViewPager) popup().getContentView().findViewById(R.id.emoticons_pager);
        assertEquals(6, pager.getAdapter().getCount());

        // Two taps give two spans; last keeps the code of the second, which must lead the recents
        // later.
        tapEmoji(2, 3);
        tapEmoji(3, 5);
        Editable text = content.getText();
        EmojiImageSpan[] spans = text.getSpans(0, text.length(), EmojiImageSpan.class);
        assertEquals(2, spans.length);
        int last = spans[1].getCode();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_button_action).getVisibility());

        // Backspace removes one span, so 2 becomes 1.
        popup().getContentView().findViewById(R.id.emojis_backspace).performClick();
        assertEquals(1, content.getText().getSpans(0, content.length(), EmojiImageSpan.class).length);
        // 1 + 80 taps reach the cap, so the field must hold exactly
        // ChatFragment.MAX_MESSAGE_LENGTH spans.
        for (int i = 0; i < 80; i++) {
            tapEmoji(2, 3);
        }
        assertEquals(ChatFragment.MAX_MESSAGE_LENGTH, content.getText().getSpans(0, content.length(), EmojiImageSpan.class).length);

        // The first back only closes the popup; only the second finishes the activity.
        activity.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ChatActivity again = open(Host.FRIEND_NAME);
        again.findViewById(R.id.chat_content).performClick();
        Host.waitFor(() -> true);
        pager = (ViewPager) popup().getContentView().findViewById(R.id.emoticons_pager);
        // The pager opens on page 0 in a new activity, and its first cell must be the emoji last
        // tapped before.
        assertEquals(0, pager.getCurrentItem());
        tapEmoji(0, 0);
        EditText field = (EditText) again.findViewById(R.id.chat_content);
        assertEquals(last, field.getText().getSpans(0, field.length(), EmojiImageSpan.class)[0].getCode());
    }

    private static void post(ChatActivity activity) {
        ((EditText) activity.findViewById(R.id.chat_content)).setText(SMILE);
        activity.findViewById(R.id.post_button_action).performClick();
    }

    @Test
    public void sendsAndShowsEachOutcome() throws Exception {
        Host.server.tokens.put(Host.FRIEND_ID, "friend-token");
        final ChatActivity activity = open(Host.FRIEND_NAME);
        // The check runs while this thread holds the Api.class monitor, so a send that needs it
        // cannot finish before "Sending..." is read.
        synchronized (Api.class) {
            post(activity);
            assertEquals("Sending...", time(activity, 0));
        }
        Host.waitFor(() -> time(activity, 0).equals("Just now"));
        // The last push the server took must name the friend as receiver.
        assertTrue(Host.server.pushes.get(Host.server.pushes.size() - 1).contains("\"receiver_id\":\"" + Host.FRIEND_ID + "\""));

        // This user gets no token on the server; the send must end with the unavailable text and
        // the 404 toast.
        final ChatActivity gone = open("Jamie Example");
        post(gone);
        Host.waitFor(() -> time(gone, 0).equals("User no longer available."));
        assertEquals(context.getString(R.string.toast_message_e404, "Jamie Example"), ShadowToast.getTextOfLatestToast());

        // With the server down the second message, row 1, must fail; the finally block restarts
        // the server even if the wait times out.
        Host.server.stop();
        try {
            post(activity);
            Host.waitFor(() -> time(activity, 1).equals("Error, click here to retry."));
        } finally {
            Host.startServer();
        }
        // The restarted server is a new instance with an empty token map, so the friend's token is
        // set again.
        Host.server.tokens.put(Host.FRIEND_ID, "friend-token");
        // Clicking the failed row retries the send, now against the restarted server.
        messages(activity).performItemClick(null, 1, 1);
        Host.waitFor(() -> time(activity, 1).equals("Just now"));
    }

    @Test
    public void aTapOnAPictureShowsItFullScreen() throws Exception {
        // An image message carries its picture inline as base64 text.
        Database.getInstance(context).saveMessage(Host.FRIEND_ID, Host.FRIEND_NAME, RED_PIXEL_PNG, System.currentTimeMillis(), true, Message.Type.image);
        ChatActivity activity = open(Host.FRIEND_NAME);
        messages(activity).performItemClick(null, 0, 0);
        PopupWindow shown = popup();
        assertTrue(shown.isShowing());
        assertNotNull(((ImageView) shown.getContentView().findViewById(R.id.image)).getDrawable());
    }
}
