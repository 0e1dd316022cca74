/*
 * Turns a list of chat messages into rows that hold a bubble, a timestamp and an avatar on the
 * sender's side. getView reuses recycled rows through a ViewHolder kept in the row's tag, then
 * restyles every field from the message, because a recycled row may hold the opposite side's
 * settings. Received messages sit on the left with the other user's avatar and the incoming
 * bubble; sent ones sit on the right with the current user's avatar and the outgoing bubble. Emoji
 * messages show text converted by Emojis, and image messages load through ImageLoaderUtil. Each
 * padding and margin size passes through Scaler.scale and is then cast to int.
 */
package net.galvenex.motalk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.ImageLoaderUtil;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.Scaler;
import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.emoji.Emojis;

public class ChatListAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied, so the adapter shows changes to it once it is
     * notified.
     */
    private List<Message> messages;

    private Context context;
    private Scaler scaler;

    public ChatListAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;

        this.scaler = new Scaler(context);
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups; the holder
     * is stored as the row's tag.
     */
    static class ViewHolder {
        LinearLayout itemBackground;
        TextView itemText;
        ImageView itemImage;
        TimestampView itemTime;
        ProfilePictureView leftAvatar;
        ProfilePictureView rightAvatar;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id changes when messages are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A holder is built only when a new row is inflated; a recycled convertView already
        // carries one in its tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.chatlist_item, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemBackground = (LinearLayout)rowView.findViewById(R.id.item_background);
            viewHolder.itemText = (TextView) rowView.findViewById(R.id.item_text);
            viewHolder.itemImage = (ImageView) rowView.findViewById(R.id.item_image);
            viewHolder.itemTime = (TimestampView) rowView.findViewById(R.id.item_time);
            viewHolder.leftAvatar = (ProfilePictureView) rowView.findViewById(R.id.leftAvatar);
            viewHolder.rightAvatar = (ProfilePictureView) rowView.findViewById(R.id.rightAvatar);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        Message m = messages.get(position);

        // Each branch sets the visibility of both views, because a recycled row may still show the
        // other content type. Padding is wider on the avatar side: a received message gets 19 on
        // the left and 9 on the right, a sent one the reverse, with 9 at top and bottom.
        if (m.getType() == Message.Type.emoji) {
            holder.itemText.setVisibility(View.VISIBLE);
            holder.itemText.setText(Emojis.getEditableFromString(context, m.getText()));
            holder.itemText.setPadding(
                    m.isReceived() ? (int)scaler.scale(19) : (int)scaler.scale(9),
                    (int)scaler.scale(9),
                    m.isReceived() ? (int)scaler.scale(9) : (int)scaler.scale(19),
                    (int)scaler.scale(9));
            holder.itemText.setGravity(m.isReceived() ? Gravity.LEFT : Gravity.RIGHT);
            holder.itemImage.setVisibility(View.GONE);
        } else if (m.getType() == Message.Type.image) {
            ImageLoaderUtil.load(context, m, holder.itemImage);
            holder.itemImage.setVisibility(View.VISIBLE);
            holder.itemImage.setPadding(
                    m.isReceived() ? (int)scaler.scale(19) : (int)scaler.scale(9),
                    (int)scaler.scale(9),
                    m.isReceived() ? (int)scaler.scale(9) : (int)scaler.scale(19),
                    (int)scaler.scale(9));
            holder.itemText.setVisibility(View.GONE);
        }

        // Layout gravity puts the text and the timestamp on the sender's side inside the bubble.
        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) holder.itemText.getLayoutParams();
        paramsText.gravity = m.isReceived() ? Gravity.LEFT : Gravity.RIGHT;
        holder.itemText.setLayoutParams(paramsText);

        LinearLayout.LayoutParams paramsTime = (LinearLayout.LayoutParams) holder.itemTime.getLayoutParams();
        paramsTime.gravity = m.isReceived() ? Gravity.LEFT : Gravity.RIGHT;
        holder.itemTime.setLayoutParams(paramsTime);

        // The timestamp has no top padding, so it sits directly under the content, and its side
        // padding matches the content's.
        holder.itemTime.setPadding(
                m.isReceived() ? (int)scaler.scale(19) : (int)scaler.scale(9),
                (int)scaler.scale(0),
                m.isReceived() ? (int)scaler.scale(9) : (int)scaler.scale(19),
                (int)scaler.scale(9));
        holder.itemTime.setGravity(m.isReceived() ? Gravity.LEFT : Gravity.RIGHT);
        // Received and sent timestamps take different color resources, to match the incoming and
        // outgoing bubbles.
        holder.itemTime.setTextColor(context.getResources().getColor(m.isReceived() ? R.color.text_color_primary : R.color.text));


        holder.itemTime.setTimestamp(m.getTimestamp());

        // Both avatars are always bound, and the unused one is made INVISIBLE rather than GONE, so
        // it still takes its space in the row.
        holder.leftAvatar.setProfileId(m.getOther());
        holder.leftAvatar.setVisibility(m.isReceived() ? View.VISIBLE : View.INVISIBLE);
        holder.rightAvatar.setProfileId(Me.get(context, Me.Key.Id));
        holder.rightAvatar.setVisibility(m.isReceived() ? View.INVISIBLE : View.VISIBLE);

        // New params are built for every row, so rules from a recycled row of the other side do
        // not pile up. The bubble is placed next to the visible avatar, with a 68-unit margin on
        // the far side that keeps it from spanning the full width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(m.isReceived() ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT);
        params.addRule(m.isReceived() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, m.isReceived() ? R.id.leftAvatar : R.id.rightAvatar);
        params.setMargins(m.isReceived() ? 0 : (int)scaler.scale(68), 0, m.isReceived() ? (int)scaler.scale(68) : 0, 0);
        holder.itemBackground.setLayoutParams(params);
        holder.itemBackground.setGravity(m.isReceived() ? Gravity.LEFT : Gravity.RIGHT);
        holder.itemBackground.setBackgroundResource(m.isReceived() ? R.drawable.msg_bubble_incoming : R.drawable.msg_bubble_outgoing);

        return rowView;
    }
}
