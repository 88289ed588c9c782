/*
 * Shared helpers for the Robolectric tests. addVideo puts the test clip into the media store, and
 * pauseTasks and finishTasks control when the app's AsyncTasks and main-thread posts run.
 * savedFile and assertColor check what the app wrote.
 */
package innovate.vtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The test video, src/test/resources/video.mp4: 96x54, 3 s, red, green, then blue, a second each,
 * with a white 16x16 square in the top left corner.
 */
class TestVideos {

    /** Adds the test video to the media store as an app does; returns the path the store gave it. */
    static String addVideo(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // insert returns a content URI and the clip is written through it. The DATA column then
        // gives the file path that the tests pass to the activities.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri);
             InputStream in = TestVideos.class.getResourceAsStream("/video.mp4")) {
            in.transferTo(out);
        }
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Set by pauseTasks and read by finishTasks, so a test must call pauseTasks before
     * finishTasks.
     */
    private static PausedExecutorService background;

    /** Holds the app's AsyncTasks back until finishTasks runs them. */
    static void pauseTasks() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the app's AsyncTasks, then what they posted to the main thread. */
    static void finishTasks() {
        // Repeats because a background task may post to the main thread, and a main-thread step
        // may start another task. The loop stops after the first round in which runAll runs
        // nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** The one file saved in the app_name folder, IMG_<time>.<extension>. */
    static File savedFile(String extension) {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "vtop").listFiles();
        assertEquals(1, saved.length);
        // The name must be IMG_, eight digits, T, six digits, a dot and the extension; the
        // assertion message is the actual name.
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}T\\d{6}\\." + extension));
        return saved[0];
    }

    /** Asserts that a decoded pixel is near the colour, as lossy coding leaves it. */
    static void assertColor(int expected, int actual) {
        // Each channel must be within 47 of the expected value. For an expected red of 255, an
        // actual 210 passes (difference 45) but 200 fails (difference 55).
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 48
                && Math.abs(Color.green(expected) - Color.green(actual)) < 48
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 48);
    }
}
