/*
 * Robolectric tests of the GIF screen, which gets the test video, a length of 3 and a chosen w and
 * h through its intent extras. open builds the screen with frame loading held back, and start also
 * runs that loading. Frames are read back through the grid's adapter or, after saving, from the
 * written file.
 */
package innovate.vtop;

import static innovate.vtop.TestVideos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class GifActivityTest {

    /**
     * The colour of seconds 0, 1 and 2 of the test video, indexed by grid position.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /** Opens the screen with its frame loading held back. */
    private GifActivity open(int w, int h) throws Exception {
        TestVideos.pauseTasks();
        Intent intent = new Intent().putExtra("path", TestVideos.addVideo("clip.mp4"))
                .putExtra("length", 3).putExtra("w", w).putExtra("h", h);
        return Robolectric.buildActivity(GifActivity.class, intent).setup().get();
    }

    private GifActivity start(int w, int h) throws Exception {
        GifActivity activity = open(w, h);
        TestVideos.finishTasks();
        return activity;
    }

    private static Bitmap frame(GifActivity activity, int i) {
        GridView grid = activity.findViewById(R.id.gridView1);
        ImageView img = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_image);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void gridShowsOneFrameASecond() throws Exception {
        GifActivity activity = start(96, 54);
        assertEquals(3, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            Bitmap frame = frame(activity, i);
            assertEquals(96, frame.getWidth());
            assertEquals(54, frame.getHeight());
            // The point (48,40) lies outside the white 16x16 corner square, so it shows that
            // second's background colour.
            assertColor(COLORS[i], frame.getPixel(48, 40));
        }
    }

    @Test
    public void framesAreQuarteredWhenASideIsOverAThousand() throws Exception {
        // The extras, not the video file, set the size. 1280 is over a thousand, so both sides are
        // divided by four and 1280x720 becomes 320x180.
        Bitmap frame = frame(start(1280, 720), 0);
        assertEquals(320, frame.getWidth());
        assertEquals(180, frame.getHeight());
    }

    @Test
    public void barButtonSavesTheFramesAsAnimatedGif() throws Exception {
        GifActivity activity = open(96, 54);
        View gif = activity.getSupportActionBar().getCustomView().findViewById(R.id.gifBttn);
        // No GIF can be asked for while the frames are still being added.
        assertFalse(gif.isEnabled());
        TestVideos.finishTasks();
        assertTrue(gif.isEnabled());
        gif.performClick();
        // The first finishTasks loaded the frames; this one runs the GIF writing that the click
        // started.
        TestVideos.finishTasks();
        File saved = TestVideos.savedFile("gif");
        // Every GIF89a file begins with these six ASCII bytes.
        assertEquals("GIF89a", new String(Files.readAllBytes(saved.toPath()), 0, 6, "US-ASCII"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(saved));
        // true lets the reader scan the whole stream to count the frames, which must match the
        // three grid frames.
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            BufferedImage image = reader.read(i);
            assertEquals(96, image.getWidth());
            assertEquals(54, image.getHeight());
            // GIF limits each frame to a small palette, so pixels are checked with a tolerance.
            assertColor(COLORS[i], image.getRGB(48, 40));
        }
        // insertImage adds a JPEG copy, named after the GIF.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[] {saved.getName() + "%"}, null)) {
            assertEquals(1, c.getCount());
        }
        // The toast text has two spaces before the path.
        assertEquals("File is Saved in  " + saved, ShadowToast.getTextOfLatestToast());
    }
}
