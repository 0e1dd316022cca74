/*
 * Turns a list of users into card rows that show an avatar, a display name and the last activity
 * time, reusing recycled rows through a ViewHolder kept in each row's tag. The name and the time
 * turn bold while that user's conversation is unread.
 */
package net.galvenex.motalk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galvenex.motalk.R;
import net.galvenex.motalk.data.User;

public class UserListAdapter extends BaseAdapter {

    private List<User> users;

    private Context context;
    private LayoutInflater inflater;

    public UserListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
        // The inflater is fetched once here and shared by every getView call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        ProfilePictureView avatar;
        TextView name;
        TimestampView time;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when users are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Only a new row is inflated and given a holder; a recycled row already carries one in its
        // tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.fragment_card, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = (ProfilePictureView) rowView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.time = (TimestampView) rowView.findViewById(R.id.time);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        User u = users.get(position);
        holder.avatar.setProfileId(u.getId());
        holder.name.setText(u.getDisplayName());
        // The typeface is reset to NORMAL for read conversations as well, because a recycled row
        // may still be bold from another user.
        holder.name.setTypeface(null, u.isConversationUnread() ? Typeface.BOLD : Typeface.NORMAL);
        // setTimestamp restarts the reused TimestampView's refresh loop for this user's time.
        holder.time.setTimestamp(u.getTimestamp());
        holder.time.setTypeface(null, u.isConversationUnread() ? Typeface.BOLD : Typeface.NORMAL);

        return rowView;
    }
}
