/*
 * The profile picture view that the app's layouts name; the Facebook SDK's view does the work.
 */
package net.galvenex.motalk.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProfilePictureView extends com.facebook.widget.ProfilePictureView {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
