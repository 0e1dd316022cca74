/*
 * Holds one chat partner: the id and display name are fixed when it is built, while the unread
 * flag and the timestamp start as false and 0 and change only through their setters.
 */
package net.galvenex.motalk.data;

public class User {

    private String id;
    private String displayName;
    private boolean conversationUnread;
    private long timestamp;

    public User(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public boolean isConversationUnread() { return conversationUnread; }
    public void setConversationUnread(boolean conversationUnread) { this.conversationUnread = conversationUnread; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
