/*
 * Lets spans of different kinds report the emoji code they mark.
 */
package net.galvenex.motalk.emoji;

public interface EmojiSpan {
    int getCode();
}
