/*
 * Hosts a single ChatFragment in the chat_detail_container and passes it the receiver id and
 * display name taken from the launching intent. Resume and pause are reported to AppMonitor. The
 * back press goes to the fragment first, so it can close its emoji popup. The Up button returns to
 * ChatListActivity.
 */
package net.galvenex.motalk.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.OnBackPressedListener;
import net.galvenex.motalk.monitor.AppMonitor;

/**
 * An activity representing a single Chat detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link ChatFragment}.
 */
public class ChatActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// Missing extras are passed on as null, and the fragment then leaves its receiver
			// fields null.
			arguments.putString(ChatFragment.ARG_RECEIVER_ID, getIntent().getStringExtra(ChatFragment.ARG_RECEIVER_ID));
			arguments.putString(ChatFragment.ARG_RECEIVER_DISPLAY_NAME, getIntent().getStringExtra(ChatFragment.ARG_RECEIVER_DISPLAY_NAME));
			ChatFragment fragment = new ChatFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.chat_detail_container, fragment).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the AppMonitor.onPause call below, with one call for each lifecycle event of
		// this screen.
		AppMonitor.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppMonitor.onPause();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.chat_detail_container);
		// The default back action runs only when there is no fragment, or when the fragment is an
		// OnBackPressedListener and returns true. While the emoji popup is open, the fragment
		// closes it and returns false, so the screen stays.
		if (fragment == null || (fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed())) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this, ChatListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
