/*
 * Maps emoji codes to resource ids and also records insertion order, so entries can be read by
 * position oldest-first or newest-first.
 */
package net.galvenex.motalk.emoji;

import android.util.SparseIntArray;

public class EmojiSparseArray {

    private SparseIntArray values;
    /**
     * Maps insertion index to key; currentIndex is the next index to fill.
     */
    private SparseIntArray keys;
    private int currentIndex;

    public EmojiSparseArray() {
        values        = new SparseIntArray();
        keys          = new SparseIntArray();
        currentIndex  = 0;
    }

    public synchronized void put(int key, int val){
        values.put(key, val);
        keys.put(currentIndex++, key);
    }

    public synchronized int valueAt(int index) {
        return values.get(keys.get(index));
    }

    public synchronized int keyAt(int index) {
        return keys.get(index);
    }

    /**
     * Counts back from the newest entry. After put(5,a) and put(9,b), index 0 reads key 9 and
     * index 1 reads key 5.
     */
    public synchronized int reverseValueAt(int index) {
        return values.get(keys.get(keys.size() - index - 1));
    }

    public synchronized int reverseKeyAt(int index) {
        return keys.get(keys.size() - index - 1);
    }

    public synchronized int get(int key, int valueIfKeyNotFound){
        return values.get(key, valueIfKeyNotFound);
    }

    public synchronized int size(){
        return values.size();
    }
}
