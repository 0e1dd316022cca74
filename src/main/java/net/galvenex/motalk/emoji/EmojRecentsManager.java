/*
 * Keeps recently used emoji codes in the shared recents array and saves them to private shared
 * preferences as one "~"-separated string. The single instance loads the stored codes when it is
 * created. push adds a code once, and save writes the whole list back in insertion order.
 */
package net.galvenex.motalk.emoji;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.StringTokenizer;

public class EmojRecentsManager {

    private static final String PREFERENCE_NAME    = "emojicon";
    private static final String PREF_RECENTS       = "recent_emojis";

    private static final Object LOCK = new Object();

    private static EmojRecentsManager instance = null;
    private Context context;

    /**
     * The first caller's application context is kept, and contexts passed on later calls are
     * ignored. The second null check inside the lock stops two threads from both creating an
     * instance.
     */
    public static EmojRecentsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new EmojRecentsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private EmojRecentsManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public boolean isEmpty() {
        return Emojis.recents.size() == 0;
    }

    public void push(int code, int resourceId) {
        // MIN_VALUE marks an absent code, so a code already present keeps its first position and
        // resource id.
        if (Emojis.recents.get(code, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            Emojis.recents.put(code, resourceId);
        }
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        String recentEmojis = getSharedPreferences().getString(PREF_RECENTS, "");
        // An empty or missing preference yields no tokens and loads nothing. A non-numeric token
        // makes Integer.valueOf throw NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(recentEmojis, "~");
        while (tokenizer.hasMoreTokens()) {
            int code = Integer.valueOf(tokenizer.nextToken());
            push(code, Emojis.getDrawableResourceId(code));
        }
    }

    public void save() {
        StringBuilder builder = new StringBuilder();
        int size = Emojis.recents.size();
        for (int i=0; i < size; i++) {
            int key = Emojis.recents.keyAt(i);
            builder.append(key);
            // Separators go only between keys, so codes 10 then 20 give "10~20".
            if (i < size-1) {
                builder.append('~');
            }
        }
        // apply() writes in the background and does not report failure.
        getSharedPreferences().edit().putString(PREF_RECENTS, builder.toString()).apply();
    }
}
