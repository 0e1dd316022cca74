/*
 * Feeds a ViewPager one page per entry of Emojis.pages, each page a GridView whose
 * EmojisGridAdapter shows that page's emojis and hands taps to the one shared key-click listener.
 * The pager calls instantiateItem to build a page and add it to its container, and destroyItem to
 * take it out again; isViewFromObject can compare by identity because the key returned for each
 * page is the page's view itself.
 */
package net.galvenex.motalk.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.galvenex.motalk.base.Scaler;

/**
 * One page per Emojis.pages entry, each a grid of that page's emojis; page views are tagged
 * "EmojisGridView_" + position so they can be found again.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private EmojisGridAdapter.KeyClickListener keyClickListener;

    public EmojiPagerAdapter(Context context, EmojisGridAdapter.KeyClickListener keyClickListener) {
        this.context = context;
        this.keyClickListener = keyClickListener;
    }

    @Override
    public int getCount() {
        return Emojis.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        // Columns are 40 units wide after Scaler; AUTO_FIT makes as many columns as the width
        // holds, and STRETCH_SPACING_UNIFORM spreads the leftover width between them.
        gridView.setColumnWidth((int) new Scaler(context).scale(40));
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setTag("EmojisGridView_" + position);
        gridView.setAdapter(new EmojisGridAdapter(context, Emojis.pages.get(position), keyClickListener));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
