/*
 * Feeds a grid of emoji images from an EmojiSparseArray. Each cell shows the resource id for one
 * code. Clicking a cell reports the code and resource id to the KeyClickListener and adds the code
 * to the recents through EmojRecentsManager. The shared recents array is read newest-first, and
 * every other array in insertion order.
 */
package net.galvenex.motalk.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Scaler;

public class EmojisGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private EmojiSparseArray emoticons;
    private KeyClickListener keyClickListener;
    private int size;

    public EmojisGridAdapter(Context context, EmojiSparseArray emoticons, KeyClickListener keyClickListener) {
        this.emoticons = emoticons;
        this.keyClickListener = keyClickListener;

        // Cell side length, taken once from Scaler's scaling of 40 and applied to every cell.
        this.size = (int) new Scaler(context).scale(40);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses a recycled view when the grid offers one and inflates a fresh cell otherwise.
        if (v == null) {
            v = inflater.inflate(R.layout.emojis_item, null);
        }
        final int itemCode;
        final int itemResourceId;
        // This is an identity check: only the shared recents array is reversed, so position 0
        // shows the most recent emoji.
        if (emoticons == Emojis.recents) {
            itemCode = emoticons.reverseKeyAt(position);
            itemResourceId = emoticons.reverseValueAt(position);
        } else {
            itemCode = emoticons.keyAt(position);
            itemResourceId = emoticons.valueAt(position);
        }
        ImageView item = (ImageView) v.findViewById(R.id.item);
        item.setLayoutParams(new AbsListView.LayoutParams(size, size));
        item.setImageResource(itemResourceId);
        // A new listener is set on each bind, so a recycled cell reports the code of its current
        // position.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyClickListener.keyClicked(itemCode, itemResourceId);
                // push ignores codes already present, so clicking a recent emoji does not move it.
                EmojRecentsManager.getInstance(v.getContext()).push(itemCode, itemResourceId);
            }
        });
        return v;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Integer getItem(int position) {
        return emoticons.keyAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface KeyClickListener {
        void keyClicked(int code, int resourceId);
    }
}
