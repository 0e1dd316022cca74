/*
 * The host's part under Robolectric: a phone with Play Services, Android's HTTP stack for the
 * Facebook SDK, Facebook's login finishing with a token, and the stand-in server from stubs/.
 * Also the test helpers that wait for the app's background work and read its screen.
 */
package net.galvenex.motalk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.galvenex.motalk.app.MainActivity;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.emoji.EmojRecentsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import stub.StubServer;

public class Host {

    public static StubServer server;

    /** The account in stubs/accounts.txt that the tests sign in with, and one of its friends. */
    public static final String TOKEN = "token-sam", MY_ID = "10000000000000010";
    public static final String FRIEND_ID = "10000000000000011", FRIEND_NAME = "Robin Friend";

    @Implements(className = "com.google.android.gms.common.zze")
    public static class ShadowPlayServices {
        public static int result = 0;

        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return result;
        }
    }

    @Implements(com.facebook.Request.class)
    public static class ShadowFacebookRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    /** The phone's MediaStore: keeps each inserted picture in a file of its own, and scans files. */
    public static class MediaStore extends ContentProvider {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, count.incrementAndGet());
            return keep(item, new File(getContext().getCacheDir(), "media-" + item.getLastPathSegment()));
        }

        /** The scan of a file (MediaStore.scanFile): a content Uri whose streams are that file. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle result = new Bundle();
            if ("scan_file".equals(method)) {
                Uri item = ContentUris.withAppendedId(Uri.parse("content://media/external/file"), count.incrementAndGet());
                result.putParcelable(Intent.EXTRA_STREAM, keep(item, new File(path)));
            }
            return result;
        }

        private static Uri keep(Uri item, File file) {
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerOutputStreamSupplier(item, () -> open(() -> new FileOutputStream(file)));
            resolver.registerInputStreamSupplier(item, () -> open(() -> new FileInputStream(file)));
            return item;
        }

        private static <T> T open(Callable<T> stream) {
            try {
                return stream.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /** The phone's MediaStore reads a picture back from its file (Robolectric's own makes one up). */
    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class ShadowMediaStoreImages {
        @Implementation
        public static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A new phone: the stand-in server up, Play Services present, no app state left in memory. */
    public static void reset() throws Exception {
        if (server == null) {
            startServer();
        }
        ShadowPlayServices.result = 0;
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // A new process: no screens of earlier tests listening, no Facebook session in memory.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(Session.class, "activeSession", null);
        setStatic(Session.class, "staticContext", null);
        setStatic(Database.class, "singleton", null);
        setStatic(EmojRecentsManager.class, "instance", null);
    }

    public static void startServer() throws Exception {
        server = new StubServer("stubs/accounts.txt");
        server.start("target/stub-key.p12");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Facebook's login finishing: a session opened with an access token from the accounts file. */
    public static Session signIn(Context context) {
        return Session.openActiveSessionWithAccessToken(context,
                AccessToken.createFromExistingAccessToken(TOKEN, null, null, AccessTokenSource.TEST_USER,
                        Arrays.asList("email", "public_profile", "user_friends")), null);
    }

    /**
     * Signs in from the start as a user would and returns the intent that MainActivity hands on
     * (to ChatListActivity) once the account and its friends are in.
     */
    public static Intent signInFromTheStart(Intent launch) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        signIn(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitFor(() -> Me.get(context, Me.Key.DisplayName).length() > 0
                && Database.getInstance(context).getUsers().size() > 2);
        // MainActivity finished: the system takes it down.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting.");
            Thread.sleep(20);
        }
    }

    /** The first view of the given type under a view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return result;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
