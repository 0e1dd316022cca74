/*
 * Scales text by the given proportion while carrying an emoji code readable through EmojiSpan.
 */
package net.galvenex.motalk.emoji;

import android.text.style.RelativeSizeSpan;

public class EmojiRelativeSizeSpan extends RelativeSizeSpan implements EmojiSpan {

    private int code;

    public EmojiRelativeSizeSpan(float proportion, int code) {
        super(proportion);
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
