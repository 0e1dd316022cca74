/*
 * A TextView that shows a time as relative text and keeps that text current. setTimestamp stores
 * the value and replaces the scheduled UpdateRunnable, which redraws the text and reposts itself on
 * the view's Handler at an interval that grows with the distance from now. Attaching, detaching
 * and visibility changes start or stop that loop. Some values at or below zero are sentinels that
 * show fixed status strings instead of a time. The timestamp survives view state save and restore
 * through SavedState.
 */
package net.galvenex.motalk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TimestampView extends TextView {
    /**
     * Sentinels: 0 shows empty text, -1 shows "Sending...", -404 a missing user, and any other
     * value below -1 shows the retry prompt. Positive values are times in milliseconds, compared
     * with System.currentTimeMillis.
     */
    public static final int MIN_RESERVED_ID = -1;
    public static final int ID_SENDING = -1;
    public static final int ID_NOT_FOUND = -404;
    public static final int ID_EMPTY_TEXT = 0;

    private long timestamp;
    /**
     * A Handler created without a looper binds to the thread that creates the view, so
     * UpdateRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private UpdateRunnable updateRunnable;

    public TimestampView(Context context) {
        super(context);
    }

    public TimestampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimestampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimestampView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTimestamp(long t) {
        timestamp = t;
        // The old runnable is removed before it is replaced; otherwise its loop would keep
        // reposting alongside the new one, at an interval worked out from the previous time.
        stopUpdating();
        updateRunnable = new UpdateRunnable(timestamp);
        startUpdating();

        // The text is set right away instead of waiting for the posted runnable to run.
        updateTextDisplay();
    }

    private void updateTextDisplay() {
        if (timestamp == ID_EMPTY_TEXT) {
            setText("");
        } else if (timestamp == ID_SENDING) {
            setText("Sending...");
        } else if (timestamp == ID_NOT_FOUND) {
            setText("User no longer available.");
        } else if (timestamp < MIN_RESERVED_ID) {
            setText("Error, click here to retry.");
        } else {
            long now = System.currentTimeMillis();
            long diff = now - timestamp;
            // A time up to one minute in the past shows "Just now". A future time gives a negative
            // diff and falls through to a relative span such as "in 5 minutes", with minute
            // resolution.
            if (diff >= 0 && diff <= DateUtils.MINUTE_IN_MILLIS) {
                setText("Just now");
            } else {
                setText(DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdating();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdating();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A GONE or INVISIBLE view stops refreshing; becoming VISIBLE starts the loop again.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopUpdating();
        } else {
            startUpdating();
        }
    }

    private void startUpdating() {
        // Posting runs the first update at once; after that the runnable reposts itself. A copy
        // already queued is removed first, so one loop runs however often this is called.
        stopUpdating();
        handler.post(updateRunnable);
    }

    private void stopUpdating() {
        handler.removeCallbacks(updateRunnable);
    }

    private class UpdateRunnable implements Runnable {

        private long timestamp;

        protected UpdateRunnable(long givenTimestamp) {
            timestamp = givenTimestamp;
        }

        @Override
        public void run() {
            // The absolute difference makes times in the future refresh on the same scale as past
            // ones. For example, a time 3 hours away refreshes hourly, 2 days away daily, more
            // than a week away weekly, and anything within an hour every minute.
            long diff = Math.abs(System.currentTimeMillis() - timestamp);
            long updateInterval = DateUtils.MINUTE_IN_MILLIS;
            if (diff > DateUtils.WEEK_IN_MILLIS) {
                updateInterval = DateUtils.WEEK_IN_MILLIS;
            } else if (diff > DateUtils.DAY_IN_MILLIS) {
                updateInterval = DateUtils.DAY_IN_MILLIS;
            } else if (diff > DateUtils.HOUR_IN_MILLIS) {
                updateInterval = DateUtils.HOUR_IN_MILLIS;
            }
            // The text is built from the view's current timestamp field, while the interval uses
            // the copy captured when this runnable was made.
            updateTextDisplay();
            handler.postDelayed(this, updateInterval);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);
        // Only the timestamp is added to the superclass state; a restore sets it again with
        // setTimestamp, which shows it and restarts the loop.
        savedState.timestamp = timestamp;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that onSaveInstanceState did not produce goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            setTimestamp(savedState.timestamp);
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        private long timestamp;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Reads the timestamp after the superclass fields, in the same order writeToParcel writes
         * them; changing one order without the other corrupts the restored value.
         */
        private SavedState(Parcel in) {
            super(in);
            timestamp = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(timestamp);
        }
    }
}
