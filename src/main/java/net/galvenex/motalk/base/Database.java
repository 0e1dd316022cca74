/*
 * Keeps the app's contacts and message history in a SQLite file and notifies registered observers
 * when they change. One shared instance opens the file on first use, creating it with two seed
 * users or upgrading a version-1 schema in place. Reads build User and Message objects from cursor
 * rows; writes use insert-or-replace keyed on id, and saving a message also stamps its contact's
 * timestamp so contact lists sort by latest activity. Observers are called synchronously on the
 * writing thread right after the write.
 */
package net.galvenex.motalk.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.model.GraphUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.data.User;

public class Database {

	private final static String DATABASE_NAME = "motalk.db";
	/**
	 * Stored as SQLite's user_version; a file with a lower value is upgraded when opened.
	 */
	private final static int DATABASE_VERSION = 2;

	private static Database singleton;
	private Context applicationContext;
	private SQLiteDatabase sqliteDatabase;

	private List<ConversationStateObserver> conversationStateObservers;
	private List<ConversationObserver> conversationObservers;
	private UsersObserver usersObserver;

	/**
	 * The first caller's context is kept for the life of the process and later contexts are
	 * ignored, so pass an application context.
	 */
	public static Database getInstance(Context applicationContext) {
		if (singleton == null)
			singleton = new Database(applicationContext);
		return singleton;
	}

	private Database(Context applicationContext) {
		this.applicationContext = applicationContext;

		conversationStateObservers = new ArrayList<ConversationStateObserver>();
		conversationObservers = new ArrayList<ConversationObserver>();

		initializeDatabase();
	}

	/**
	 * Chooses create or open by whether the file exists; mkdirs makes sure the databases directory
	 * exists before SQLite creates the file.
	 */
	private void initializeDatabase() {

		File databaseFile = applicationContext.getDatabasePath(DATABASE_NAME);
		databaseFile.getParentFile().mkdirs();

		if (!databaseFile.exists()) {
			createDatabase(databaseFile);
			// Seed users go through saveUser, so they keep the unread flag and timestamp the User
			// constructor sets.
			saveUser(new User("10000000000000001", "Alex Sample"));
			saveUser(new User("10000000000000002", "Jamie Example"));
		}
		else {
			// OPEN_READWRITE does not create the file.
			sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			int version = sqliteDatabase.getVersion();
			// Files at or above the current version are opened as they are.
			if (version < DATABASE_VERSION)
				updateDatabase(version);
		}
	}

	/**
	 * Creates both tables at the current version; messages.id is the integer primary key, so
	 * SQLite assigns it when a save leaves it out.
	 */
	private void createDatabase(File databaseFile) {

		sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);

		String createTable = ""
				+ "CREATE TABLE `users` ( "
				+ "`id` TEXT, "
				+ "`displayName` TEXT, "
				+ "`unread` INTEGER, "
				+ "`timestamp` LONG, "
				+ "PRIMARY KEY ( `id` ) "
				+ ")";
		sqliteDatabase.execSQL(createTable);

		createTable = ""
				+ "CREATE TABLE `messages` ( "
				+ "`id` INTEGER, "
				+ "`other` TEXT, "
				+ "`text` TEXT, "
				+ "`received` INTEGER, "
				+ "`timestamp` LONG, "
				+ "`type` TEXT DEFAULT 'emoji', "
				+ "PRIMARY KEY (`id` AUTOINCREMENT))";

		sqliteDatabase.execSQL(createTable);

		// Setting the version here makes later opens skip updateDatabase.
		sqliteDatabase.setVersion(DATABASE_VERSION);
	}

	/**
	 * Rebuilds users by rename, create, copy and drop, copying the old favorite column into
	 * unread, then adds messages.type with default 'emoji' so older rows read as emoji. Only
	 * version 1 is handled.
	 */
	private void updateDatabase(int version) {
		if (version == 1) {
			// Update Users table
			sqliteDatabase.execSQL("ALTER TABLE `users` RENAME TO `users_tmp`");
			String createTable = ""
					+ "CREATE TABLE `users` ( "
					+ "`id` TEXT, "
					+ "`displayName` TEXT, "
					+ "`unread` INTEGER, "
					+ "`timestamp` LONG, "
					+ "PRIMARY KEY ( `id` ) "
					+ ")";
			sqliteDatabase.execSQL(createTable);
			String insertData = ""
					+ "INSERT INTO `users` ( `id`, `displayName`, `unread`, `timestamp` ) "
					+ "SELECT"
					+ "`id`, `displayName`, `favorite`, `timestamp` "
					+ "FROM `users_tmp`";
			sqliteDatabase.execSQL(insertData);
			sqliteDatabase.execSQL("DROP TABLE `users_tmp`");

			// Update Messages table
			sqliteDatabase.execSQL("ALTER TABLE `messages` ADD COLUMN `type` TEXT DEFAULT 'emoji'");
			sqliteDatabase.setVersion(DATABASE_VERSION);
		}
	}

	/**
	 * Returns null when no row has this id.
	 */
	private User getUserById(String id) {

		Cursor cursor = sqliteDatabase.rawQuery("SELECT `id`, `displayName`, `unread`, `timestamp` FROM `users` WHERE `id` = ?", new String[] {id});

		User user = null;
		if (cursor.moveToNext()) {
			String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
			// ContentValues stores booleans as 1 or 0, so any non-zero value reads as unread.
			boolean conversationUnread = cursor.getInt(cursor.getColumnIndex("unread")) == 0 ? false : true;
			long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

			user = new User(id, displayName);
			user.setConversationUnread(conversationUnread);
			user.setTimestamp(timestamp);
		}

		cursor.close();

		return user;
	}

	public List<User> getUsers() {
		// An empty filter becomes the pattern "%%", which matches every name.
		return getUsers("");
	}

	public List<User> getUsers(String displayName) {

		// Matches names containing the filter and leaves out the signed-in user's id. Rows with a
		// negative timestamp come first, then newest timestamp, then name, so timestamps 200, -1,
		// 500 come back as -1, 500, 200.
		Cursor cursor = sqliteDatabase.rawQuery("SELECT `id`, `displayName`, `unread`, `timestamp` FROM `users` WHERE `displayName` LIKE ? AND `id` <> ? "
				+ "ORDER BY CASE WHEN `timestamp` < 0 THEN 1 ELSE 0 END DESC, `timestamp` DESC, `displayName` ASC", new String[] {"%" + displayName + "%", Me.get(applicationContext, Me.Key.Id)});

		List<User> result = new ArrayList<User>(cursor.getCount());
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("displayName"));
			boolean conversationUnread = cursor.getInt(cursor.getColumnIndex("unread")) == 0 ? false : true;
			long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

			User user = new User(id, name);
			user.setConversationUnread(conversationUnread);
			user.setTimestamp(timestamp);			
			result.add(user);
		}

		cursor.close();

		return result;
	}

	public List<Message> getMessagesByUserId(String id) {

		// No ORDER BY is given, so rows arrive in whatever order SQLite returns.
		Cursor cursor = sqliteDatabase.rawQuery("SELECT `id`, `other`, `text`, `received`, `timestamp`, `type` "
				+ "FROM `messages` WHERE `other` = ?", new String[] {id});

		List<Message> result = new ArrayList<Message>(cursor.getCount());
		while (cursor.moveToNext()) {
			int messageId = cursor.getInt(cursor.getColumnIndex("id"));
			String text = cursor.getString(cursor.getColumnIndex("text"));
			boolean received = cursor.getInt(cursor.getColumnIndex("received")) == 0 ? false : true;
			long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			String type = cursor.getString(cursor.getColumnIndex("type"));

			// valueOf throws IllegalArgumentException if the stored type text is not an enum
			// constant name.
			Message message = new Message(messageId, id, text, received, Message.Type.valueOf(type));
			message.setTimestamp(timestamp);
			result.add(message);
		}

		cursor.close();

		return result;
	}

	private long saveUser(User user) {

		ContentValues userValues = new ContentValues();
		userValues.put("id", user.getId());
		userValues.put("displayName", user.getDisplayName());
		userValues.put("unread", user.isConversationUnread());
		userValues.put("timestamp", user.getTimestamp());

		// Replacing on conflict overwrites the whole row with the same id; the result is the row
		// id, or -1 if the insert fails.
		return sqliteDatabase.insertWithOnConflict("users", null, userValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Moves the contact's timestamp to the message's first, and only if the contact exists. An id
	 * of -1 lets SQLite assign a new one, while any other id replaces that row. Conversation
	 * observers are told the contact id after the write.
	 */
	public long saveMessage(Message message) {

		User user = getUserById(message.getOther());
		if (user != null) {
			user.setTimestamp(message.getTimestamp());
			saveUser(user);
		}

		ContentValues messageValues = new ContentValues();
		if (message.getId() != -1)
			messageValues.put("id", message.getId());
		messageValues.put("other", message.getOther());
		messageValues.put("text", message.getText());
		messageValues.put("received", message.isReceived());
		messageValues.put("timestamp", message.getTimestamp());
		messageValues.put("type", message.getType().name());

		long messageId = sqliteDatabase.insertWithOnConflict("messages", null, messageValues, SQLiteDatabase.CONFLICT_REPLACE);
		for (ConversationObserver conversationObserver : conversationObservers) {
			if (conversationObserver != null)
				conversationObserver.onConversationChanged(message.getOther());
		}

		return messageId;
	}

	/**
	 * Creates the contact when unknown, stores a new message and returns it with its row id, or -1
	 * if the insert failed.
	 */
	public Message saveMessage(String userId, String displayUserName, String text, long timestamp, boolean received, Message.Type type) {

		User user = getUserById(userId);
		if (user == null) {
			user = new User(userId, displayUserName);
			saveUser(user);
		}

		Message message = new Message(userId, text, received, type);
		message.setTimestamp(timestamp);
		// The returned copy carries the new row id and the given timestamp.
		Message resultMessage = new Message(saveMessage(message), message.getOther(), message.getText(), message.isReceived(), message.getType());
		resultMessage.setTimestamp(timestamp);
		return resultMessage;
	}

	/**
	 * Replaces each contact's name with the graph name while keeping the stored unread flag and
	 * timestamp; the users observer is called once after the loop, even for an empty collection,
	 * but not for null.
	 */
	public void importGraphUsers(Collection<GraphUser> graphUsers) {
		if (graphUsers != null) {
			for (GraphUser graphUser : graphUsers) {
				MyGraphUser newUser 	= new MyGraphUser(graphUser);
				User existingUser 		= getUserById(newUser.getId());
				if (existingUser != null)
					newUser.merge(existingUser);
				saveUser(newUser);
			}
			
			if (usersObserver != null)
				usersObserver.onUsersChanged();
		}
	}

	/**
	 * Creates the contact row when it does not exist yet, then tells every state observer the user
	 * id.
	 */
	public void setUserConversationState(String userId, String displayUserName, boolean unread) {

		User user = getUserById(userId);
		if (user == null)
			user = new User(userId, displayUserName);

		user.setConversationUnread(unread);
		saveUser(user);

		for (ConversationStateObserver conversationStateObserver : conversationStateObservers) {
			if (conversationStateObserver != null)
				conversationStateObserver.onConversationStateChanged(userId);
		}
	}

	/**
	 * Leaves a fresh file holding only the two seed users; registered observers stay attached.
	 */
	public void clear() {
		sqliteDatabase.close();
		applicationContext.deleteDatabase(DATABASE_NAME);
		initializeDatabase();
	}

	class MyGraphUser extends User {
		protected MyGraphUser(GraphUser user) {
			super(user.getId(), user.getName());
		};

		/**
		 * Copies state only when the ids match ignoring case.
		 */
		protected void merge(User existingUser) {
			if (getId().equalsIgnoreCase(existingUser.getId())) {
				setConversationUnread(existingUser.isConversationUnread());
				setTimestamp(existingUser.getTimestamp());
			}
		}
	}

	/**
	 * Only one users observer is held; a new one replaces the old, and null stops notifications.
	 */
	public void setUsersObserver(UsersObserver usersObserver) {
		this.usersObserver = usersObserver;
	}

	public interface UsersObserver {
		void onUsersChanged();
	}

	public void addConversationStateObserver(ConversationStateObserver conversationStateObserver) {
		// Duplicates are allowed, so an observer added twice is called twice and remove drops one
		// entry.
		conversationStateObservers.add(conversationStateObserver);
	}

	public void removeConversationStateObserver(ConversationStateObserver conversationStateObserver) {
		conversationStateObservers.remove(conversationStateObserver);
	}

	public interface ConversationStateObserver {
		void onConversationStateChanged(String id);
	}

	public void addConversationObserver(ConversationObserver conversationObserver) {
		conversationObservers.add(conversationObserver);
	}

	public void removeConversationObserver(ConversationObserver conversationObserver) {
		conversationObservers.remove(conversationObserver);
	}

	public interface ConversationObserver {
		void onConversationChanged(String id);
	}

}
