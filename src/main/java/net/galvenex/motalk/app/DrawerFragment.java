/*
 * Fills the navigation drawer with the signed-in user's picture and name, and handles its help,
 * share and logout entries. The profile is read from Me when the view is built, and again whenever
 * Me reports a new id or display name while both are set; the observer doing this is registered in
 * onAttach and removed in onDetach. A single click listener routes the three entries by view id.
 */
package net.galvenex.motalk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Me.Key;
import net.galvenex.motalk.base.Me.MeObserver;
import net.galvenex.motalk.widget.ProfilePictureView;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    // Events listeners

    private MeObserver meObserver = new MeObserver() {

        @Override
        public void onKeyValueChange(Context context, Key key, String value) {
            // Refreshes only when the id or name changes and both are non-empty, so the clearing
            // done at logout does not redraw a blank profile.
            if ((key == Key.Id || key == Key.DisplayName)
                    && !TextUtils.isEmpty(Me.get(context, Key.Id))
                    && !TextUtils.isEmpty(Me.get(context, Key.DisplayName))) {
                View rootView = getView();
                // getView is null before onCreateView and after the view is destroyed; the values
                // are then read in the next onCreateView.
                if (rootView != null) {
                    refreshUserProfile(rootView);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        // Shows the stored values right away; later changes arrive through meObserver.
        refreshUserProfile(rootView);

        View buttonHelp = rootView.findViewById(R.id.help);
        buttonHelp.setOnClickListener(this);
        View buttonShare = rootView.findViewById(R.id.share);
        buttonShare.setOnClickListener(this);
        View buttonLogout = rootView.findViewById(R.id.logout);
        buttonLogout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Me.addMeObserver(meObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Me.removeMeObserver(meObserver);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.getId() == R.id.help) {
            help();
        } else if (view.getId() == R.id.share) {
            share();
        } else if (view.getId() == R.id.logout) {
            logout();
        }
    }

    private void refreshUserProfile(View rootView) {
        Context context = getActivity();
        ProfilePictureView profilePictureView = (ProfilePictureView) rootView.findViewById(R.id.avatar);
        TextView displayName = (TextView) rootView.findViewById(R.id.display_name);

        // With no stored id the picture view is left as it was.
        if (!TextUtils.isEmpty(Me.get(context, Key.Id))) {
            profilePictureView.setProfileId(Me.get(getActivity(), Key.Id));
        }

        if (!TextUtils.isEmpty(Me.get(context, Key.DisplayName))) {
            displayName.setText(Me.get(getActivity(), Key.DisplayName));
        } else {
            // Falls back to the app name when no display name is stored.
            displayName.setText(R.string.app_name);
        }
    }

    private void help() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Only the presence of this extra matters: MainActivity then shows the intro slides even
        // with an open session, hides its bottom view and enables Up.
        intent.putExtra(MainActivity.MANUAL_STARTED_EXTRA, true);
        startActivity(intent);
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            // If no app can send text, starting the chooser throws; the share is then dropped
            // without a message.
            startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
        } catch (ActivityNotFoundException exception) {
            // ignore
        }
    }

    private void logout() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.dialog_message_signout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Session session = Session.getActiveSession();
                        if (session != null) {
                            // Clearing the token information keeps the next start from reopening
                            // this session.
                            session.closeAndClearTokenInformation();
                        }

                        Activity activity = getActivity();
                        // Emptying the id and name and then the database removes the local user
                        // data before MainActivity starts again, where, with no open session, the
                        // intro slides and login button are shown.
                        Me.set(activity, Key.Id, "");
                        Me.set(activity, Key.DisplayName, "");
                        Database.getInstance(activity).clear();

                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps the signed-out screen from staying in the back stack.
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
