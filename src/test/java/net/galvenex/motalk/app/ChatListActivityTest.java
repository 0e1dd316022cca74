/*
 * Drives ChatListActivity under Robolectric: each test starts from Host.reset and the intent that
 * Host.signInFromTheStart returns, builds the activity visible with that intent, and then acts on
 * its views. The tests check what follows through started intents, dialogs, Me and the Database
 * singleton. One test covers the list rows: their order, the bold face for an unread conversation,
 * search filtering, the floating button's WebDialog and opening a chat. The other covers the
 * drawer: the user's name, help, share and log-out.
 */
package net.galvenex.motalk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Me.Key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The chat list and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    private Context context;
    private ChatListActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        Intent intent = Host.signInFromTheStart(new Intent());
        // setup() takes the activity from create through resume, and visible() then attaches and
        // shows its window, so the decor view searched below holds the whole screen.
        activity = Robolectric.buildActivity(ChatListActivity.class, intent).setup().visible().get();
        Host.waitFor(() -> true);
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Asks the adapter for a fresh row (no view to recycle) and reads its name field, so the text
     * and typeface follow the adapter's current data even if the ListView has not laid that row
     * out.
     */
    private TextView nameInRow(int position) {
        ListView list = list();
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name);
    }

    @Test
    public void listsFiltersMarksUnreadAndOpensAChat() throws Exception {
        // Four rows are the two seed users a fresh database holds (see DatabaseTest), plus Casey
        // Other and the friend, in this fixed order.
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Alex Sample", nameInRow(0).getText().toString());
        assertEquals("Casey Other", nameInRow(1).getText().toString());
        assertEquals("Jamie Example", nameInRow(2).getText().toString());
        assertEquals(Host.FRIEND_NAME, nameInRow(3).getText().toString());

        // The unread flag is set straight in the database, not through the UI, so the list has to
        // pick the change up by itself; row 3 must turn bold while row 0 stays plain.
        Database.getInstance(context).setUserConversationState(Host.FRIEND_ID, Host.FRIEND_NAME, true);
        Host.waitFor(() -> nameInRow(3).getTypeface() != null && nameInRow(3).getTypeface().isBold());
        // getTypeface may be null, so the null check comes before isBold.
        assertFalse(nameInRow(0).getTypeface() != null && nameInRow(0).getTypeface().isBold());

        SearchView searchView = Host.find(activity.getWindow().getDecorView(), SearchView.class);
        // setQuery with submit false only filters the list; "ja" must leave Jamie Example as the
        // single row.
        searchView.setQuery("ja", false);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Jamie Example", nameInRow(0).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);

        // Position 0 is taken in the filtered list, so the chat that opens is Jamie Example's, and
        // that name becomes ChatActivity's title.
        list().performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Jamie Example", chatActivity.getTitle().toString());
    }

    @Test
    public void drawerShowsMeAndOffersHelpShareAndLogOut() throws Exception {
        assertEquals("Sam Tester", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());

        // Help restarts MainActivity as an intro: its bottom bar is gone and the action bar shows
        // the up arrow.
        activity.findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        ActionBarActivity intro = Robolectric.buildActivity(MainActivity.class, help).setup().get();
        assertEquals(View.GONE, intro.findViewById(R.id.bottom).getVisibility());
        // DISPLAY_HOME_AS_UP is one bit of the display options mask, hence the AND.
        assertTrue((intro.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        activity.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Log-out asks first, and only the positive button carries it out: the activity finishes,
        // Me's id and display name become empty, the users fall back to two, and MainActivity is
        // started.
        activity.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(activity::isFinishing);
        assertEquals("", Me.get(context, Key.Id));
        assertEquals("", Me.get(context, Key.DisplayName));
        assertEquals(2, Database.getInstance(context).getUsers().size());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
