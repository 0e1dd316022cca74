/*
 * Holds one chat message: the other party, its text, whether it was received or sent, its kind and
 * a timestamp.
 */
package net.galvenex.motalk.data;

public class Message {

    private long id;
    private String other;
    private String text;
    private boolean received;
    private long timestamp;
    private Type type;

    /**
     * emoji marks a text message; for image the receiver stores the image value as the text.
     */
    public enum Type { emoji, image }

    public Message(String other, String text, boolean received, Type type) {
        // A message built without an id gets -1. Neither constructor sets the timestamp, so it
        // stays 0 until setTimestamp is called.
        this(-1, other, text, received, type);
    }
    public Message(long id, String other, String text, boolean received, Type type) {
        this.id = id;
        this.other = other;
        this.text = text;
        this.received = received;
        this.type = type;
    }

    public long getId() { return id; }
    public String getOther() { return other; }
    public String getText() { return text; }
    public boolean isReceived() { return received; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public Type getType() {
        return type;
    }
}
