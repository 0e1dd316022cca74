/*
 * Runs MainActivity after Host.signIn and checks what sign-in leaves behind. The first test waits
 * until the last name is stored and the users outnumber the two seeds; Me must then hold the id
 * and names, the database the friend, and the activity must hand off to ChatListActivity and
 * finish. The second test waits until the stored registration id equals the token Host.server
 * keeps for MY_ID, and it expects an app version to be stored as well.
 */
package net.galvenex.motalk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Me.Key;
import net.galvenex.motalk.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in, and the device's registration at the backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signInFillsMeImportsFriendsAndOpensTheChatList() throws Exception {
        Host.signIn(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than two users means something beyond the two seed users of a fresh database has
        // been imported.
        Host.waitFor(() -> Me.get(context, Key.LastName).length() > 0
                && Database.getInstance(context).getUsers().size() > 2);

        assertEquals(Host.MY_ID, Me.get(context, Key.Id));
        assertEquals("Sam Tester", Me.get(context, Key.DisplayName));
        assertEquals("Sam", Me.get(context, Key.FirstName));
        assertEquals("Tester", Me.get(context, Key.LastName));
        boolean friendImported = false;
        // The loop ORs each match into the flag, so the result is true if any user, in any
        // position, has the friend's display name.
        for (User user : Database.getInstance(context).getUsers()) {
            friendImported |= Host.FRIEND_NAME.equals(user.getDisplayName());
        }
        assertTrue(friendImported);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRegistrationIdReachesTheBackend() throws Exception {
        Host.signIn(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both parts are needed: a non-empty id alone would already pass before the backend had
        // stored the same token.
        Host.waitFor(() -> Me.get(context, Key.RegistrationId).length() > 0
                && Me.get(context, Key.RegistrationId).equals(Host.server.tokens.get(Host.MY_ID)));
        assertTrue(Me.get(context, Key.AppVersion).length() > 0);
    }
}
