package net.galvenex.motalk.emoji;

import android.util.SparseIntArray;

public class EmojiSparseArray {

    private SparseIntArray linkedHashMap;
    private SparseIntArray sparseArray;
    private int currentIndex;

    public EmojiSparseArray() {
        linkedHashMap = new SparseIntArray();
        sparseArray   = new SparseIntArray();
        currentIndex  = 0;
    }

    public synchronized void put(int key, int val){
        linkedHashMap.put(key, val);
        sparseArray.put(currentIndex++, key);
    }

    public synchronized int valueAt(int index) {
        return linkedHashMap.get(sparseArray.get(index));
    }

    public synchronized int keyAt(int index) {
        return sparseArray.get(index);
    }

    public synchronized int reverseValueAt(int index) {
        return linkedHashMap.get(sparseArray.get(sparseArray.size() - index - 1));
    }

    public synchronized int reverseKeyAt(int index) {
        return sparseArray.get(sparseArray.size() - index - 1);
    }

    public synchronized int get(int key, int valueIfKeyNotFound){
        return linkedHashMap.get(key, valueIfKeyNotFound);
    }

    public synchronized int size(){
        return linkedHashMap.size();
    }
}
