/*
 * Shows the chat list with the drawer beside it. A launch intent that carries a receiver (a tapped
 * notification, passed on by MainActivity) opens that conversation at once.
 */
package net.galvenex.motalk.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;

import net.galvenex.motalk.R;
import net.galvenex.motalk.monitor.AppMonitor;

/**
 * List taps come back through ChatListFragment.Callbacks to onItemSelected, which is also the path
 * a launch intent with a receiver takes.
 */
public class ChatListActivity extends ActionBarActivity implements ChatListFragment.Callbacks {

    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the action bar's home button; both of its description
        // strings are R.string.empty.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.empty, R.string.empty);
        // The toggle listens to the drawer so its home indicator follows the drawer opening and
        // closing.
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // Only on first creation: after a recreation the same intent still carries the receiver,
        // and without the null check the conversation would be started again each time.
        if (savedInstanceState == null && intent.hasExtra(ChatFragment.ARG_RECEIVER_ID)) {
            onItemSelected(intent.getStringExtra(ChatFragment.ARG_RECEIVER_ID),
                    intent.getStringExtra(ChatFragment.ARG_RECEIVER_DISPLAY_NAME));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with AppMonitor.onPause in onPause, so every resume of this screen is matched by
        // a pause.
        AppMonitor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppMonitor.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and after the saved state is restored, so the indicator matches the
        // drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home-button tap is taken by the toggle to open or close the drawer; every other item
        // falls through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(String id, String displayName) {
        // The same two extra keys that onCreate reads, so a notification launch and a list tap
        // start ChatActivity with an identical intent.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(ChatFragment.ARG_RECEIVER_ID, id);
        intent.putExtra(ChatFragment.ARG_RECEIVER_DISPLAY_NAME, displayName);
        startActivity(intent);
    }
}
