/*
 * Draws the given drawable in place of text and exposes the emoji code it stands for through
 * EmojiSpan.
 */
package net.galvenex.motalk.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiImageSpan extends DynamicDrawableSpan implements EmojiSpan {

    private Drawable drawable;
    private int code;

    public EmojiImageSpan(Drawable drawable, int code) {
        this.drawable = drawable;
        this.code = code;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getCode() {
        return code;
    }
}
