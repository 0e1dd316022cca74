/*
 * Checks what Database.getInstance builds from the file on disk after Host.reset. A new file
 * starts with two seed users, in a fixed order. A version-1 file, written by hand with the old
 * users and messages tables, comes out migrated. In it the user with favorite 1 reads as unread
 * and the one with 0 does not, and the old message keeps its text and is typed as emoji.
 */
package net.galvenex.motalk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Database upkeep. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewFileGetsTheSeedUsers() {
        List<User> users = Database.getInstance(context).getUsers();
        assertEquals(2, users.size());
        assertEquals("Alex Sample", users.get(0).getDisplayName());
        assertEquals("Jamie Example", users.get(1).getDisplayName());
    }

    @Test
    public void aVersionOneFileIsMigrated() {
        // The old file must sit at the database path under motalk.db for getInstance to open it;
        // its parent folder may not exist yet in a fresh test run, hence mkdirs.
        File file = context.getDatabasePath("motalk.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `users` (`id` TEXT, `displayName` TEXT, `favorite` INTEGER, `timestamp` LONG, PRIMARY KEY (`id`))");
        old.execSQL("CREATE TABLE `messages` (`id` INTEGER, `other` TEXT, `text` TEXT, `received` INTEGER, `timestamp` LONG, PRIMARY KEY (`id` AUTOINCREMENT))");
        old.execSQL("INSERT INTO `users` VALUES ('7', 'Old Friend', 1, 5), ('8', 'Plain Friend', 0, 4)");
        old.execSQL("INSERT INTO `messages` (`other`, `text`, `received`, `timestamp`) VALUES ('7', 'hi', 1, 5)");
        // setVersion writes the file's user_version as 1, and the file is closed before
        // getInstance so the Database opens it afresh and sees the old version.
        old.setVersion(1);
        old.close();

        Database database = Database.getInstance(context);
        List<User> users = database.getUsers();
        assertEquals("Old Friend", users.get(0).getDisplayName());
        assertTrue(users.get(0).isConversationUnread());
        assertFalse(users.get(1).isConversationUnread());
        Message message = database.getMessagesByUserId("7").get(0);
        assertEquals("hi", message.getText());
        // The old messages table has no type column, so the migrated message has to come out with
        // the emoji type.
        assertEquals(Message.Type.emoji, message.getType());
    }
}
