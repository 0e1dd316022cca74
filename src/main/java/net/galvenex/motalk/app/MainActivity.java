/*
 * Acts as the entry screen: it stops without a network connection or usable Play Services, then
 * either moves straight on to ChatListActivity when a Facebook session is already open, or shows
 * intro slides with a login button. Every session change that ends in an open state goes through
 * onSessionStateChanged, which starts fetching the user's and friends' details, starts the chat
 * list and finishes. A static observer on Me, added once when the class loads, starts a retrying
 * API registration as soon as both the user id and the push registration id are known. The nested
 * adapter and page fragment build each slide from two resource arrays read at the same index.
 */
package net.galvenex.motalk.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Api;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Me.Key;
import net.galvenex.motalk.base.Me.MeObserver;
import net.galvenex.motalk.gcm.GcmBroadcastReceiver;
import net.galvenex.motalk.gcm.GcmRegistrar;
import net.galvenex.motalk.monitor.AppMonitor;

public class MainActivity extends ActionBarActivity {

    /**
     * Only whether an intent carries this key is checked, never its value.
     */
    public static final String MANUAL_STARTED_EXTRA = "manual_started_extra";

    /**
     * Request code for the Play Services error dialog; its result comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String LOG = MainActivity.class.getSimpleName();

    /**
     * Read permissions the login button asks for.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email", "public_profile", "user_friends");

    /**
     * Shared handler on the main looper; ChatListFragment posts its list reloads through it.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    // Register at the API once the user ID and the Registration ID are ready.
    static {
        // The static block runs once, when the class is first loaded, so this observer is added
        // once, not once per activity instance.
        Me.addMeObserver(new MeObserver() {
            @Override
            public void onKeyValueChange(final Context context, Key key, String value) {
                // Fires on a change of either key while both hold a value; every such change
                // starts a new registration thread.
                if ((key == Key.Id || key == Key.RegistrationId)
                        && !TextUtils.isEmpty(Me.get(context, Key.Id))
                        && !TextUtils.isEmpty(Me.get(context, Key.RegistrationId))) {
                    Thread thread = new Thread(new Runnable() {

                        private static final long DELAY = 2500;

                        @Override
                        public void run() {
                            // Retries without limit until the API answers 200 or 201; any other
                            // code waits DELAY milliseconds and tries again.
                            for (;;) {
                                Log.d(LOG, "Trying to register...");
                                Api.Response response = Api.here(context);
                                if (response.getCode() == 200 || response.getCode() == 201) {
                                    break;
                                }
                                // DELAY / 1000 is integer division: 2500 / 1000 logs 2 seconds.
                                Log.d(LOG, "Registration failed, next try in " + (DELAY / 1000) + " seconds.");
                                SystemClock.sleep(DELAY);
                            }
                            Log.d(LOG, "Registration successfully completed.");
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network is checked first, and Play Services only with a connection; each failure
        // shows a dialog whose OK button closes the activity.
        if (!isNetworkConnected()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.dialog_message_internet)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else if (!arePlayServicesAvailable()) {
            // For a recoverable Play Services error, arePlayServicesAvailable has already shown
            // the library's own dialog as well.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.dialog_message_services)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            setContentView(R.layout.activity_intro);

            final boolean isManualStarted = getIntent().hasExtra(MANUAL_STARTED_EXTRA);

            // Routes session changes seen by the helper to the same handler the login button uses.
            UiLifecycleHelper uiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    onSessionStateChanged(session, state, exception);
                }
            });
            uiLifecycleHelper.onCreate(savedInstanceState);

            initializeGoogleAnalytics();

            // Cancel pending notifications.
            GcmBroadcastReceiver.cancelPendingNotifications(this);

            // Make sure the Device ID exists.
            if (TextUtils.isEmpty(Me.get(this, Key.DeviceId))) {
                // A random UUID is made only when none is stored and is kept through Me, so later
                // starts reuse the same device id.
                Me.set(this, Key.DeviceId, UUID.randomUUID().toString());
            }
            // Register for GCM.
            GcmRegistrar.registerIfNeeded(this);

            Session session = Session.getActiveSession();
            // A manual start from the drawer's help entry skips this shortcut, so the slides
            // appear even when signed in.
            if (session != null && session.isOpened() && !isManualStarted) {
                onSessionStateChanged(session, session.getState(), null);
            } else {
                // Instantiate a ViewPager and a PagerAdapter.
                final ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                // Both arrays reach the adapter before setAdapter, which matters because getCount
                // reads the number of titles.
                TypedArray titles = getResources().obtainTypedArray(R.array.intro_titles);
                TypedArray images = getResources().obtainTypedArray(R.array.intro_images);
                screenSlidePagerAdapter.setTitles(titles);
                screenSlidePagerAdapter.setImages(images);
                ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
                viewPager.setAdapter(screenSlidePagerAdapter);
                viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the adapter's current page in step, because getPageTitle writes
                        // the dot row only for that page.
                        screenSlidePagerAdapter.setCurrentPosition(position);
                    }
                });

                PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
                // The 32 is in density-independent pixels because of COMPLEX_UNIT_DIP.
                pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
                pagerTitleStrip.setTextColor(getResources().getColor(R.color.text));

                // Facebook authentication.
                LoginButton loginButton = (LoginButton) findViewById(R.id.authButton);
                loginButton.setReadPermissions(PERMISSIONS);
                loginButton.setSessionStatusCallback(new Session.StatusCallback() {

                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        onSessionStateChanged(session, state, exception);
                    }
                });
                // In manual mode the view with id bottom is hidden and Up is shown; Up then acts
                // as Back in onOptionsItemSelected.
                if (isManualStarted) {
                    findViewById(R.id.bottom).setVisibility(View.GONE);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(isManualStarted);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the calls in onPause, so app events and the monitor see each foreground
        // period.
        AppEventsLogger.activateApp(this);
        AppMonitor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
        AppMonitor.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        // There is no session yet when the result is from the Play Services dialog.
        if (session != null) {
            // Forwarding the result lets the session finish a login that returned through an
            // activity result.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, returning to the screen that made the manual start.
                onBackPressed();
                isDone = true;
                break;
            default:
                isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }

    /**
     * It gets the user details and stores them.
     *
     * @param session the session.
     * @param state the session state.
     * @param exception a possible exception.
     */
    private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // Errors and states that are not open are ignored; both requests run asynchronously and
        // the chat list is started without waiting for them, so their callbacks use the
        // application context rather than this finishing activity.
        if (exception == null && state.isOpened()) {
            // Get user details.
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        // Each set notifies Me observers; setting the id can start the static
                        // registration thread once the registration id is also stored.
                        Me.set(getApplicationContext(), Key.Id, user.getId());
                        Me.set(getApplicationContext(), Key.DisplayName, user.getName());
                        Me.set(getApplicationContext(), Key.FirstName, user.getFirstName());
                        Me.set(getApplicationContext(), Key.LastName, user.getLastName());
                    }
                }

            }).executeAsync();

            // Get friends details.
            Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {

                @Override
                public void onCompleted(List<GraphUser> users, Response response) {
                    // The friends go into the database, which ChatListFragment reads for its list.
                    Database.getInstance(getApplicationContext()).importGraphUsers(users);
                }
            }).executeAsync();

            // Start the chat list activity.
            startChatListActivityAndFinish();
        }
    }

    /**
     * It starts the chat list activity and finishes this one.
     */
    private void startChatListActivityAndFinish() {
        final Intent intent = new Intent(this, ChatListActivity.class);
        // With CLEAR_TOP, activities above an existing ChatListActivity in the task are cleared
        // instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All extras of the launching intent are passed on, MANUAL_STARTED_EXTRA included when
        // present.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    /**
     * It checks if the device is connected.
     *
     * @return true if the device is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a connection still being set up
        // counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * It checks if Play Services are available.
     *
     * @return true if play services are available.
     */
    private boolean arePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean isOk = true;
        // Any result other than SUCCESS returns false; only errors the user can fix get the
        // library's dialog, the rest are just logged.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(LOG, "This device is not supported.");
            }
            isOk = false;
        }
        return isOk;
    }

    private void initializeGoogleAnalytics() {
        Application application = getApplication();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application.getApplicationContext());
        analytics.enableAutoActivityReports(application);
        // The period is in seconds, so queued hits are sent every 20 seconds.
        analytics.setLocalDispatchPeriod(20);
        analytics.newTracker(application.getString(R.string.analytics_tracker_id)).enableAutoActivityTracking(true);
    }

    /**
     * Pager adapter for the intro slides.
     */
    public static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Updated by the page listener in onCreate; it starts at 0, the first page.
         */
        private int currentPosition;
        private TypedArray titles;
        private TypedArray images;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public void setTitles(TypedArray titles) {
            this.titles = titles;
        }

        public void setImages(TypedArray images) {
            this.images = images;
        }

        /**
         * Builds a new fragment on each call; the state adapter calls this again for pages it has
         * destroyed, and each copy gets the shared arrays and its index.
         */
        @Override
        public Fragment getItem(int pos) {
            final ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            fragment.setTitles(titles);
            fragment.setImages(images);
            fragment.setIndex(pos);
            return fragment;
        }

        @Override
        public int getCount() {
            // Requires setTitles first; the slide count equals the number of titles.
            return titles.length();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page description.
            String description = "";
            // Example: with 4 titles and page 1 current, the title is hollow, filled, hollow,
            // hollow bullets; every other page gets an empty title, so the strip shows a single
            // row of dots.
            if (position == currentPosition) {
                for (int i = 0; i < getCount(); i++) {
                    description += (i == position ? "\u2022" : "\u25E6");
                }
            }
            return description;
        }
    }

    /**
     * Page fragment.
     */
    public static class ScreenSlidePageFragment extends Fragment {

        /**
         * Key for the slide index kept across recreation.
         */
        private static final String STATE_INDEX = "index";

        private int index;
        private TypedArray titles;
        private TypedArray images;

        public void setTitles(TypedArray titles) {
            this.titles = titles;
        }

        public void setImages(TypedArray images) {
            this.images = images;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_intro, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            TextView description = (TextView) view.findViewById(R.id.description);
            // Runs after the setters in getItem; a page recreated from saved state gets its index
            // from that state and reads the arrays again.
            if (titles == null) {
                index = savedInstanceState.getInt(STATE_INDEX);
                titles = getResources().obtainTypedArray(R.array.intro_titles);
                images = getResources().obtainTypedArray(R.array.intro_images);
            }
            // Titles and images are read with the same index, so both arrays need an entry at it.
            description.setText(titles.getString(index));

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageDrawable(images.getDrawable(index));
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved so onViewCreated can recover the index when the fragment is rebuilt without
            // the adapter's setters.
            outState.putInt(STATE_INDEX, index);
        }
    }
}
