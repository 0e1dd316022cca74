/*
 * A drawing screen built around a DrawView canvas, with a side drawer of tool buttons and a save
 * action in the options menu. All button clicks go through the single onClick, which changes
 * DrawView state and usually closes the drawer. Camera and gallery picks come back through
 * onActivityResult, which loads the chosen bitmap into the DrawView. Saving renders the view's
 * drawing cache to a temporary PNG on a worker thread, returns its absolute path in the "result"
 * extra and finishes the activity. onResume and onPause report foreground state to AppMonitor, and
 * Back asks for confirmation while the DrawView reports unsaved work.
 */
package net.galvenex.motalk.paint;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galvenex.motalk.monitor.AppMonitor;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    private DrawView drawView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Absolute path of the empty file created for the camera to write into; onActivityResult
     * decodes it when the camera returns no data intent.
     */
    private String currentPhotoPath;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paint);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Both accessibility strings use the same resource. The toggle links the action bar home
        // button to the drawer, and it is registered as the drawer listener so its indicator
        // follows the drawer's slide state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.empty, R.string.empty) { };
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer opens on its own only at first creation, not after a recreation such as
        // rotation, where savedInstanceState is non-null.
        if (savedInstanceState == null)
            drawerLayout.openDrawer(Gravity.START);

        drawView = (DrawView)findViewById(R.id.drawing);

        ImageButton btnBrush = (ImageButton)findViewById(R.id.btn_brush);
        btnBrush.setOnClickListener(this);

        ImageButton btnColor = (ImageButton)findViewById(R.id.btn_color);
        // Tints the color button with the brush's current color; the OK handler of the color
        // dialog refreshes this tint after a pick.
        btnColor.setColorFilter(drawView.getColor());
        btnColor.setOnClickListener(this);

        ImageButton btnEraser = (ImageButton)findViewById(R.id.btn_eraser);
        btnEraser.setOnClickListener(this);

        ImageButton btnDiscard = (ImageButton)findViewById(R.id.btn_discard);
        btnDiscard.setOnClickListener(this);

        ImageButton btnCamera = (ImageButton)findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);

        ImageButton btnGallery = (ImageButton)findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(this);

        ImageButton btnRotateLeft = (ImageButton)findViewById(R.id.btn_rotate_left);
        btnRotateLeft.setOnClickListener(this);

        ImageButton btnRotateRight = (ImageButton)findViewById(R.id.btn_rotate_right);
        btnRotateRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as foreground in the shared AppMonitor flag; onPause clears it again.
        AppMonitor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppMonitor.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.paint, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toggle consumes the home button press first, so only other items reach the save
        // check.
        if (drawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else if (item.getItemId() == R.id.action_save) {
            saveImageAndFinish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle's indicator is synced here because the drawer's restored open or closed state
        // is known only after onCreate and state restoration have finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result;
        // The hardware Menu key toggles the drawer instead of opening the options menu, and the
        // event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, e);
        }
        return result;
    }

    // User has pressed Back key. Ask for confirmation if the drawing is unsaved
    @Override
    public void onBackPressed() {

        // The dialog appears only while the drawing is unsaved. OK finishes the activity without
        // saving and without setting a result, and No only closes the dialog.
        if (drawView.isUnsaved()) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.dialog_message_discard)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);

            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view){
        if (view.getId() == R.id.btn_brush) {
            // Choosing the brush only turns erase mode off; the color stays as it was.
            drawView.setErase(false);
            drawerLayout.closeDrawers();
        } else if (view.getId()==R.id.btn_color) {

            // The picker opens on the current color. The new color is applied only when OK is
            // pressed, which also leaves erase mode so the picked color takes effect at once.
            final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, drawView.getColor());
            colorPickerDialog.setTitle("");
            colorPickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drawView.setErase(false);
                    drawView.setColor(colorPickerDialog.getColor());
                    // The button is looked up again here because the reference in onCreate was a
                    // local variable.
                    ImageButton btnColor = (ImageButton)findViewById(R.id.btn_color);
                    btnColor.setColorFilter(drawView.getColor());
                }
            });
            colorPickerDialog.show();
            drawerLayout.closeDrawers();
        } else if (view.getId() == R.id.btn_eraser) {
            drawView.setErase(true);
            drawerLayout.closeDrawers();
        } else if (view.getId() == R.id.btn_discard) {
            AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
            newDialog.setTitle(android.R.string.dialog_alert_title);
            newDialog.setMessage(R.string.dialog_message_discard);
            newDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    // The canvas is cleared only after the user confirms in the dialog.
                    drawView.startNew();
                    dialog.dismiss();
                }
            });
            newDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    dialog.cancel();
                }
            });
            newDialog.show();
            drawerLayout.closeDrawers();
        } else if (view.getId() == R.id.btn_camera) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If the target file cannot be created, the IOException is ignored and the intent is
            // sent without EXTRA_OUTPUT; in that case camera apps usually return a small thumbnail
            // in the "data" extra instead.
            try {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            } catch (IOException e) {
            }

            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            drawerLayout.closeDrawers();
        } else if (view.getId() == R.id.btn_gallery) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
            drawerLayout.closeDrawers();
        } else if (view.getId() == R.id.btn_rotate_left) {
            // The rotation buttons leave the drawer open, unlike the other tools.
            drawView.rotateLeft();
        } else if (view.getId() == R.id.btn_rotate_right) {
            drawView.rotateRight();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An exception while loading, such as a missing extra or an unreadable stream, is caught
        // below and skips the setImageBitmap call.
        try {
            // A gallery pick arrives as a content URI, which is opened through the content
            // resolver and decoded into the DrawView.
            if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                drawView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                imageStream.close();
            }
            else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
                // A bitmap in the "data" extra is shown as it is. Without one, the camera wrote the
                // full image to currentPhotoPath, which is decoded instead.
                if (data != null && data.hasExtra("data"))
                {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    drawView.setImageBitmap(photo);
                }
                else
                {
                    drawView.setImageBitmap(BitmapFactory.decodeFile(currentPhotoPath));
                }
            }
        } catch (Exception e) {
        }
    }

    private void saveImageAndFinish() {
        // The indeterminate progress dialog cannot be cancelled by the user and stays up until the
        // worker thread dismisses it on the UI thread.
        final ProgressDialog progress = ProgressDialog.show(this, "", this.getString(R.string.label_loading), true);

        // The view's drawing cache is rendered on the UI thread, which draws the view; the worker
        // gets a copy, and the cache is destroyed to free it.
        drawView.setDrawingCacheEnabled(true);
        final Bitmap bitmap = drawView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        drawView.destroyDrawingCache();

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The PNG goes to the default temporary directory, and deleteOnExit asks for
                    // it to be removed when the VM exits.
                    File file = File.createTempFile("motalk", ".png");
                    file.deleteOnExit();

                    FileOutputStream out = new FileOutputStream(file);

                    // PNG is lossless, so the quality value of 95 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);

                    out.flush();
                    out.close();

                    // The calling activity gets the file's absolute path under the "result" extra.
                    Intent result = new Intent();
                    result.putExtra("result", file.getAbsolutePath());
                    setResult(RESULT_OK, result);

                } catch (IOException e) {
                    return;
                } finally {
                    // The finally block runs even after the early return on IOException. In both
                    // cases the dialog is dismissed and the activity finishes, and a failed save
                    // sets no result.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            MainActivity.this.finish();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory and records its path in
     * currentPhotoPath. The name is "JPEG_", a yyyyMMdd_HHmmss timestamp, "_", random digits added
     * by createTempFile, then ".jpg", which keeps names unique within the same second.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored so that onActivityResult can decode the full image when the camera returns no
        // data intent.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
