/*
 * Checks how MainActivity starts under Robolectric after Host.reset. It covers the three-page
 * intro with its visible login button, the slide texts after a recreate, and a device id that is
 * kept from one launch to the next. It also covers the two entry checks: no active network, and
 * the Play Services shadow's result set to 1.
 */
package net.galvenex.motalk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

import java.util.Arrays;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start and its entry checks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void showsTheIntroWithTheLoginButton() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.waitFor(() -> true);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager adapter must report three pages, and the first page's title must be this fixed
        // marker string.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("\u2022\u25E6\u25E6", pager.getAdapter().getPageTitle(0));
        assertTrue(Host.texts(pager).contains("Chat with emojis"));
        assertEquals(View.VISIBLE, ((LoginButton) activity.findViewById(R.id.authButton)).getVisibility());

        // Turned while on the second slide: each slide comes back with its own text.
        pager.setCurrentItem(1);
        // recreate() destroys the activity and rebuilds it from its saved state, so the pager read
        // below belongs to controller.get(), not to the old activity.
        controller.recreate();
        assertEquals(Arrays.asList("Chat with emojis", "Draw and send pictures", "Talk to your Facebook friends"),
                Host.texts(controller.get().findViewById(R.id.pager)).subList(1, 4));

        // The device id is created on the first start; a second launch must leave the stored value
        // as it was, not make a new one.
        String deviceId = Me.get(activity, Me.Key.DeviceId);
        assertFalse(TextUtils.isEmpty(deviceId));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(deviceId, Me.get(activity, Me.Key.DeviceId));
    }

    @Test
    public void withoutNetworkAsksForItAndOkFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network reported before setup, the check runs during the start itself,
        // and the app's dialog is the latest one shown.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_message_internet), shadowOf(dialog).getMessage().toString());
        // The positive button is the exit under test: pressing it must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(activity::isFinishing);
    }

    @Test
    public void withoutPlayServicesShowsGooglesDialogAndItsOwn() throws Exception {
        // With the Play Services shadow's result at 1, setup shows two dialogs: Google's first, at
        // index 0, and the app's own message last.
        Host.ShadowPlayServices.result = 1;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_message_services), shadowOf(dialog).getMessage().toString());

        // Google's dialog leads to the repair, whose result comes back before any sign-in.
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        // The repair activity comes back as RESULT_CANCELED with no data; the test has no
        // assertion here and passes as long as handling this result does not throw.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }
}
