/*
 * Callback for back-button presses that returns a boolean result.
 */
package net.galvenex.motalk.base;

public interface OnBackPressedListener {
    public boolean onBackPressed();
}
