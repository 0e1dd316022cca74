/*
 * Shows the stored users as a searchable list, passes taps to the host activity and offers an
 * invite dialog from a floating button. The users field is the same list object the adapter
 * displays, and loadConversations refills it in place from the database using the current search
 * text. Typing in the search box and three database observers, registered in onAttach and removed
 * in onDetach, all trigger that reload. Observer callbacks post the reload to MainActivity's
 * main-looper handler, so the list and adapter change only on the main thread. A tap maps its
 * position back into the same list and hands that user's id and display name to the activity.
 */
package net.galvenex.motalk.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.shamanland.fab.FloatingActionButton;
import com.shamanland.fab.ShowHideOnScroll;

import java.util.ArrayList;
import java.util.List;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Database.ConversationObserver;
import net.galvenex.motalk.base.Database.ConversationStateObserver;
import net.galvenex.motalk.base.Database.UsersObserver;
import net.galvenex.motalk.data.User;
import net.galvenex.motalk.widget.UserListAdapter;

public class ChatListFragment extends ListFragment implements SearchView.OnQueryTextListener {

    /**
     * The host activity must implement this; onAttach rejects any other activity with an
     * IllegalStateException.
     */
    public interface Callbacks {
        void onItemSelected(String id, String displayName);
    }

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Used while detached, so a list click arriving after onDetach calls a no-op instead of the
     * old activity.
     */
    private static final Callbacks DUMMY_CALLBACKS = new Callbacks() {
        @Override
        public void onItemSelected(String id, String displayName) {
            // Noop.
        }
    };

    /**
     * Set to the activity in onAttach and back to the no-op in onDetach.
     */
    private Callbacks callbacks = DUMMY_CALLBACKS;

    /**
     * INVALID_POSITION means no row is activated; only a valid position is written to the saved
     * state.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    // UI

    private List<User> users;
    /**
     * Wraps the same list object held in users, so in-place changes to that list show once
     * notifyDataSetChanged is called.
     */
    private UserListAdapter userListAdapter;
    /** The search box's query; empty matches every user. */
    private String query = "";

    // Database observers

    private UsersObserver usersObserver = new UsersObserver() {

        // Any change to the users reloads the whole filtered list; the work is posted so it runs
        // on the main looper, whatever thread calls this.
        @Override
        public void onUsersChanged() {
            MainActivity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadConversations();
                }
            });
        }
    };

    private ConversationStateObserver conversationStateObserver = new ConversationStateObserver() {

        // The changed user's id is not used: the full list is requeried on the main thread.
        @Override
        public void onConversationStateChanged(String userId) {
            MainActivity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadConversations();
                }
            });
        }
    };

    private ConversationObserver conversationObserver = new ConversationObserver() {

        // As with the state observer, the id is ignored and the entire list is reloaded.
        @Override
        public void onConversationChanged(String userId) {
            MainActivity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadConversations();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the search box gets no query
        // listener.
        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);

        FloatingActionButton buttonInvite = (FloatingActionButton) rootView.findViewById(R.id.fab);
        buttonInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The invite dialog opens only for an open Facebook session; otherwise the tap
                // does nothing.
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    Bundle params = new Bundle();
                    // Limits the request dialog to friends who do not use the app; the message is
                    // the app's store page address, built from its package name.
                    params.putString("filters", "app_non_users");
                    params.putString("message", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());

                    WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(getActivity(), session, params)
                            .setTitle(getString(R.string.app_name))
                            .build();
                    requestsDialog.show();
                }
            }
        });

        // Init the list view.
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.WHITE);
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // Ties the floating button's visibility to touches on the list.
        listView.setOnTouchListener(new ShowHideOnScroll(buttonInvite));

        // Init the adapter.
        users = new ArrayList<>();
        userListAdapter = new UserListAdapter(getActivity(), users);
        setListAdapter(userListAdapter);
        // Fills the list right away; the query is still empty here on first creation, so every
        // user is shown.
        loadConversations();

        return rootView;
    }

    /**
     * It loads conversations.
     */
    private void loadConversations() {
        // This replaces the list with the users that the search box's query matches, all of them
        // while it is empty.
        List<User> users = Database.getInstance(getActivity()).getUsers(query);
        // Clearing and refilling in place, rather than assigning the new list, keeps the adapter
        // and onListItemClick reading the same items.
        this.users.clear();
        this.users.addAll(users);
        userListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;

        // The users observer goes through a setter and the two conversation observers through add
        // methods; onDetach reverses each of the three.
        Database database = Database.getInstance(getActivity());
        database.setUsersObserver(usersObserver);
        database.addConversationStateObserver(conversationStateObserver);
        database.addConversationObserver(conversationObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = DUMMY_CALLBACKS;

        Database database = Database.getInstance(getActivity());
        database.setUsersObserver(null);
        database.removeConversationStateObserver(conversationStateObserver);
        database.removeConversationObserver(conversationObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is looked up, not inflated here, so it must already be in the menu
        // passed in.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getString(R.string.hint_search));
        // Each edit of the text then reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The position indexes the list the adapter displays, so the tapped row and the chosen
        // user match.
        User user = users.get(position);
        callbacks.onItemSelected(user.getId(), user.getDisplayName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    /**
     * It turns on activate-on-click mode.
     * When this mode is on, list items will be given the 'activated' state when touched.
     *
     * @param activateOnItemClick can be set to false to turn the mode off.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Needs the list view to exist, so it works only after onCreateView has run; single choice
        // mode keeps at most one row checked.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // Example: with row 3 activated, passing INVALID_POSITION unchecks row 3; passing 5 checks
        // row 5, and in single choice mode row 3 is unchecked by the list.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing more is done on submit because filtering already follows every text change;
        // returning true marks the event handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The reload keeps the shown items in the list used for click handling.
        this.query = query;
        // The field is set first because the reload reads it.
        loadConversations();
        return true;
    }
}
