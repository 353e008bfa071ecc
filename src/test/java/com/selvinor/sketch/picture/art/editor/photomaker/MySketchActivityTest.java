/*
 * Robolectric tests that write two 8x8 PNGs into the app's external Pictures folder, start
 * MySketchActivity over them and tap each row's image, delete and share views. Before each test,
 * startWithTwoImages clears FileProvider's static cache so URIs point into this run's folder and
 * match PROVIDER. The tests read started Intents back from the Activity's shadow, and dialogs and
 * toasts from Robolectric's shadow registries. idle() runs queued main-thread work, so row counts
 * are checked only after pending layout has run.
 */
package com.selvinor.sketch.picture.art.editor.photomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Starts the launcher Activity on two PNG files and taps each row's views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MySketchActivityTest {
    /**
     * The expected content URI prefix; a file name is appended to it, so it must match the
     * provider authority and the path segment mapped to the Pictures folder.
     */
    private static final String PROVIDER = "content://com.selvinor.sketch.picture.art.editor.photomaker.fileprovider/pictures/";

    /**
     * Kept so tests can check the files on disk even after the grid's list has changed.
     */
    private File first, second;
    private MySketchActivity activity;
    private RecyclerView grid;

    @Before
    public void startWithTwoImages() throws Exception {
        // FileProvider keeps the first folder it resolves for the whole process; each test here
        // has a folder of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The files are written before the Activity is built, because MySketchActivity lists the
        // folder only in onCreate.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        first = writePng(new File(pictures, "a.png"));
        second = writePng(new File(pictures, "b.png"));
        // setup() takes the Activity through create, start, resume and visible, so the grid lays
        // out its rows.
        activity = Robolectric.buildActivity(MySketchActivity.class).setup().get();
        // MySketchActivity sets the grid as its whole content view, so it is the only child of
        // android.R.id.content.
        grid = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static File writePng(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any decodable image will do; PNG ignores the quality argument.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Child index equals adapter position only while every row is on screen, as it is with two
     * rows.
     */
    private ImageView row(int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    /**
     * Runs the tasks already due on the paused main looper without moving the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEachImageInItsOwnRow() throws Exception {
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = row(i, R.id.image_to_show);
            // The drawable may arrive later, so this polls up to 100 times, 50 ms apart (about 5
            // s), idling the looper each time so posted results land.
            for (int tries = 0; tries < 100 && image.getDrawable() == null; tries++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void viewOpensTheTappedFileThroughTheProvider() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        row(1, R.id.image_to_show).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("image/*", started.getType());
        // The URI is built from the name the grid holds at position 1, so the check does not
        // depend on the order listFiles returns.
        assertEquals(Uri.parse(PROVIDER + activity.sketches.get(1).getName()), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void viewWithoutViewerShowsErrorToast() {
        // No viewer is registered here, so the tap must show the "error" toast and start nothing.
        row(0, R.id.image_to_show).performClick();
        idle();

        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private AlertDialog tapDelete(int position) {
        row(position, R.id.delete_image).performClick();
        // Each tap opens a fresh dialog; the title check confirms it is the delete confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void assertRows(int count) {
        // The list, the adapter count and the laid-out children must all agree.
        idle();
        assertEquals(count, activity.sketches.size());
        assertEquals(count, grid.getAdapter().getItemCount());
        assertEquals(count, grid.getChildCount());
    }

    @Test
    public void deleteYesRemovesFileRowAndEntry() {
        // Captured before the tap, because the entry is expected to leave the list.
        File tapped = activity.sketches.get(0);
        tapDelete(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertRows(1);
        assertFalse(tapped.exists());
        assertFalse(activity.sketches.contains(tapped));
    }

    @Test
    public void deleteNoKeepsEverything() {
        tapDelete(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(first.exists() && second.exists());
        assertRows(2);
    }

    @Test
    public void deleteYesOnFileGoneAlreadyChangesNothing() {
        AlertDialog dialog = tapDelete(1);
        // Removes the file behind the open dialog, so Yes finds it already gone; the list and grid
        // must stay at two.
        assertTrue(activity.sketches.get(1).delete());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertRows(2);
    }

    @Test
    public void deleteConfirmedInSeveralDialogsOfOneRowDeletesOnlyThatFile() {
        // Three dialogs are opened for row 0 before any answer. The first Yes deletes the file,
        // and the second meets a file already gone, so one row is left.
        AlertDialog once = tapDelete(0), twice = tapDelete(0), thrice = tapDelete(0);
        once.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        twice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertRows(1);
        // After the next frame the removed row's views may show the other file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This Yes may now arrive on views showing the other file; it must still target the first
        // file, leaving the second on disk.
        thrice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertRows(1);
        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void shareSendsTheTappedFileThroughTheProvider() {
        row(0, R.id.share_image).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("image/*", started.getType());
        // The file travels as a URI in EXTRA_STREAM, and the read-grant flag lets the receiving
        // app open it.
        assertEquals(Uri.parse(PROVIDER + activity.sketches.get(0).getName()),
                started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
