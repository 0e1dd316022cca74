/*
 * Exercises the drawing screen, the paint package's MainActivity, opened from a chat's attachment
 * button. setUp signs in and opens the friend's chat from the chat list, then clicks attachment
 * and builds the drawing screen from the started intent. It keeps the chat and that intent so the
 * saved picture can be handed back. Helpers draw horizontal strokes, render DrawView into a bitmap
 * to read pixels, test for red or green with loose thresholds, and tap swatches by their
 * background colour. One test covers picking a colour, a camera photo as background, brush,
 * eraser, saving and sending; the other loads, rotates and discards a gallery picture.
 */
package net.galvenex.motalk.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import net.galvenex.motalk.Host;
import net.galvenex.motalk.R;
import net.galvenex.motalk.app.ChatActivity;
import net.galvenex.motalk.app.ChatListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Draw and attach. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    private ChatActivity chat;
    /**
     * receiveResult on the chat needs the very intent the chat started, so it is kept here.
     */
    private Intent paintIntent;
    private MainActivity paint;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Intent next = Host.signInFromTheStart(new Intent());
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class, next).setup().get();
        chatList.onItemSelected(Host.FRIEND_ID, Host.FRIEND_NAME);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(chatList).getNextStartedActivity()).setup().visible().get();
        chat.findViewById(R.id.attachment).performClick();
        paintIntent = shadowOf(chat).getNextStartedActivity();
        // visible() attaches the window so DrawView gets a width and height; pixel, the photo size
        // and the rotation checks all depend on them.
        paint = Robolectric.buildActivity(MainActivity.class, paintIntent).setup().visible().get();
        Host.waitFor(() -> true);
    }

    private DrawView drawView() {
        return (DrawView) paint.findViewById(R.id.drawing);
    }

    /**
     * Down at x 20, one move to x 100, up at x 180, all on the same y and time; every pixel check
     * at x 100 lies on this line.
     */
    private void stroke(float y) {
        DrawView view = drawView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, y, 0));
    }

    /**
     * Renders the view afresh into a bitmap of its own size, so the result is what draw() paints
     * now, background included.
     */
    private int pixel(int x, int y) {
        DrawView view = drawView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * The channel thresholds are loose so that colours shifted by JPEG compression or scaling
     * still count, such as the green photo saved at JPEG quality 90.
     */
    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    private static boolean isGreen(int color) {
        return Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60;
    }

    /** Taps the first view under the given one whose background is the colour. */
    private static boolean tapColour(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color
                && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapColour(((ViewGroup) view).getChildAt(i), color)) return true;
            }
        }
        return false;
    }

    @Test
    public void drawsInThePickedColourSavesAttachesAndSends() throws Exception {
        DrawerLayout drawer = (DrawerLayout) paint.findViewById(R.id.drawer_layout);
        // The drawer is open when the screen starts; the menu key has to close it.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        paint.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The drawer slides while the screen is drawn.
        View decor = paint.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty frames of 20 ms move the main looper on by 600 ms, drawing the decor view each
        // time, and that must be enough for the drawer to close.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(screen));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        paint.findViewById(R.id.btn_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The red swatch only changes the picker's choice; the positive button is what hands it to
        // DrawView.
        assertTrue(tapColour(picker.getWindow().getDecorView(), Color.RED));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(Color.RED, drawView().getColor());

        // The camera writes a green photo to EXTRA_OUTPUT and returns an empty intent: it lies under the strokes.
        paint.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(paint).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is sized to DrawView so its green covers the pixels checked below.
        Bitmap photo = Bitmap.createBitmap(drawView().getWidth(), drawView().getHeight(), Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Writes to the Uri that the capture intent carries in EXTRA_OUTPUT, as a camera app
        // would.
        try (OutputStream out = paint.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(paint).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Before any stroke, (100, 50) shows the photo.
        assertTrue(isGreen(pixel(100, 50)));

        // A brush stroke at y 50 turns that pixel red; an eraser stroke on the same line brings
        // the green photo back, so the eraser removes strokes but not the background.
        stroke(50);
        assertTrue(isRed(pixel(100, 50)));
        paint.findViewById(R.id.btn_eraser).performClick();
        stroke(50);
        assertTrue(isGreen(pixel(100, 50)));
        paint.findViewById(R.id.btn_brush).performClick();
        // This stroke at y 80 is still red, because switching back to the brush keeps the picked
        // colour.
        stroke(80);

        // Back with unsaved strokes asks before discarding; dismissing that dialog must leave the
        // screen open.
        paint.onBackPressed();
        assertEquals(paint.getString(R.string.dialog_message_discard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(paint.isFinishing());

        // Saving finishes the screen and returns the saved file's path in the result extra
        // "result".
        shadowOf(paint).clickMenuItem(R.id.action_save);
        Host.waitFor(paint::isFinishing);
        Intent result = shadowOf(paint).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("result"));
        // (100, 80) is the last brush stroke, and (100, 120) is photo that no stroke touched.
        assertTrue(isRed(saved.getPixel(100, 80)));
        assertTrue(isGreen(saved.getPixel(100, 120)));

        // With the picture handed back, the chat hides its text area, shows the attachment and
        // turns the attachment button into a discard button; tapping it removes the attachment
        // again.
        shadowOf(chat).receiveResult(paintIntent, Activity.RESULT_OK, result);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_content).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_attachment).getVisibility());
        ImageButton attach = (ImageButton) chat.findViewById(R.id.attachment);
        assertEquals(R.drawable.ic_action_discard, shadowOf(attach.getDrawable()).getCreatedFromResId());
        attach.performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_content).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_attachment).getVisibility());

        // Attached again, the picture goes out as a Base64 PNG in "image".
        attach.performClick();
        // The second click on attachment started a new intent, and the same saved result is
        // returned for it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, result);
        // Gives the friend a token on Host.server, so the send has a receiver token stored there.
        Host.server.tokens.put(Host.FRIEND_ID, "friend-token");
        // Counting first lets the test read this send's push at index before, whatever was pushed
        // earlier.
        int before = Host.server.pushes.size();
        chat.findViewById(R.id.post_button_action).performClick();
        Host.waitFor(() -> Host.server.pushes.size() > before);
        String push = Host.server.pushes.get(before);
        assertTrue(push.contains("\"type\":\"image\""));
        // StubServer.field reads the image field of the push; Base64-decoding it gives PNG bytes,
        // whose red stroke must survive.
        byte[] png = Base64.decode(StubServer.field(push, "image"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(isRed(sent.getPixel(100, 80)));
    }

    @Test
    public void loadsAPictureRotatesItAndDiscards() throws Exception {
        // A 200 by 100 picture, left half red and right half blue, saved as PNG in the cache
        // folder so it can come back as a file Uri.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) picture.setPixel(x, y, Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        paint.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(paint).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(paint).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The quarter-width point must be red and the three-quarter point not, so the picture
        // keeps its left-red, right-blue layout across the view.
        int w = drawView().getWidth(), h = drawView().getHeight();
        assertTrue(isRed(pixel(w / 4, h / 2)));
        assertFalse(isRed(pixel(3 * w / 4, h / 2)));

        // A right turn moves the left half to the top: just above the centre is red, just below is
        // not; a left turn restores the first layout.
        paint.findViewById(R.id.btn_rotate_right).performClick();
        assertTrue(isRed(pixel(w / 2, h / 2 - 5)));
        assertFalse(isRed(pixel(w / 2, h / 2 + 5)));
        paint.findViewById(R.id.btn_rotate_left).performClick();
        assertTrue(isRed(pixel(w / 4, h / 2)));

        // Discard asks first; after confirming, the red picture is gone and isUnsaved reports
        // false.
        paint.findViewById(R.id.btn_discard).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertFalse(isRed(pixel(w / 4, h / 2)));
        assertFalse(drawView().isUnsaved());
    }
}
