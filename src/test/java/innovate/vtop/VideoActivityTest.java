/*
 * Robolectric tests of the single-video screen. Setup stores the test clip and builds the activity
 * with its path while AsyncTasks are held back, so rotate and save run only when a test calls
 * finishTasks. The shown frame is read from the bitmap in the img ImageView.
 */
package innovate.vtop;

import static innovate.vtop.TestVideos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private String path;
    private VideoActivity activity;

    @Before
    public void openVideo() throws Exception {
        path = TestVideos.addVideo("clip.mp4");
        TestVideos.pauseTasks();
        Intent intent = new Intent().putExtra("path", path);
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheFrameAtTheChosenSecond() {
        // Before any seeking the screen shows second 0, which is red.
        assertColor(Color.RED, shown().getPixel(48, 40));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The maximum equals the clip's length in whole seconds.
        assertEquals(3, seekBar.getMax());
        seekBar.setProgress(1);
        assertColor(Color.GREEN, shown().getPixel(48, 40));
        // Progress 3 is the very end of the 3 s clip, where the retriever stub returns the last
        // frame, which is blue.
        seekBar.setProgress(3);
        assertColor(Color.BLUE, shown().getPixel(48, 40));
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesTheScreen() {
        // No file exists at this path, so the retriever cannot open it.
        Intent intent = new Intent().putExtra("path", path + ".missing");
        assertTrue(Robolectric.buildActivity(VideoActivity.class, intent).setup().get().isFinishing());
        assertEquals("Video can not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsTheFrameAQuarterEachClick() {
        ImageView rotate = activity.getSupportActionBar().getCustomView().findViewById(R.id.rotateBttn);
        rotate.performClick();
        // The button stays disabled while the rotation task is pending.
        assertFalse(rotate.isEnabled());
        TestVideos.finishTasks();
        assertTrue(rotate.isEnabled());
        // A quarter turn swaps 96x54 to 54x96.
        assertEquals(54, shown().getWidth());
        assertEquals(96, shown().getHeight());
        // The white square from the top-left corner is now near the top right (x 46 of 54), and
        // the top left is red, so the turn is clockwise.
        assertColor(Color.WHITE, shown().getPixel(46, 8));
        assertColor(Color.RED, shown().getPixel(8, 8));
        rotate.performClick();
        TestVideos.finishTasks();
        assertEquals(96, shown().getWidth());
        // A second click makes a half turn: the square is now at the bottom right, (88,46), of the
        // 96x54 frame.
        assertColor(Color.WHITE, shown().getPixel(88, 46));
    }

    @Test
    public void saveWritesTheFrameAsJpeg() {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.saveBttn).performClick();
        TestVideos.finishTasks();
        // Exactly one jpg must have been written to the vtop folder.
        File saved = TestVideos.savedFile("jpg");
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(96, jpeg.getWidth());
        assertEquals(54, jpeg.getHeight());
        assertColor(Color.RED, jpeg.getPixel(48, 40));
        // The saved file must also be registered exactly once, under its own name, among the media
        // store images.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {saved.getName()}, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals("File is Saved in  " + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifButtonOpensGifScreen() {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.gifBttn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("path"));
        // length is the clip's 3 seconds and w and h its 96x54 size, as GifActivity expects.
        assertEquals(3, started.getIntExtra("length", 0));
        assertEquals(96, started.getIntExtra("w", 0));
        assertEquals(54, started.getIntExtra("h", 0));
    }
}
