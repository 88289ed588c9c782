package innovate.vtop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AllVideoActivityTest {

    /** Adds the test video to the media store as an app does; returns the path the store gave it. */
    static String addVideo(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri);
             InputStream in = AllVideoActivityTest.class.getResourceAsStream("/video.mp4")) {
            in.transferTo(out);
        }
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Waits for the app's AsyncTasks, then runs what they posted to the main thread. */
    static void finishTasks() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(ListView lst) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            names.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.videoNameTxt)).getText().toString());
        }
        return names;
    }

    private String cat;
    private String myCat;
    private AllVideoActivity activity;
    private ListView lst;

    @Before
    public void startFromLauncher() throws Exception {
        cat = addVideo("Cat.mp4");
        myCat = addVideo("myCat.mp4");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("innovate.vtop");
        assertEquals(AllVideoActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(AllVideoActivity.class, launch).setup().get();
        finishTasks();
        lst = (ListView) activity.findViewById(R.id.videoLstVw);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Test
    public void listsTheNameOfEveryVideo() {
        assertEquals(Arrays.asList(name(cat), name(myCat)), shown(lst));
    }

    @Test
    public void filtersByPrefixIgnoringCaseAndClears() {
        EditText input = (EditText) activity.findViewById(R.id.audioInputTxt);
        input.setText("cA");
        assertEquals(Arrays.asList(name(cat)), shown(lst));
        input.setText("");
        assertEquals(Arrays.asList(name(cat), name(myCat)), shown(lst));
        input.setText("my");
        activity.findViewById(R.id.clearTxtBttn).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList(name(cat), name(myCat)), shown(lst));
    }

    private String clickRow(int position) {
        lst.performItemClick(lst.getAdapter().getView(position, null, lst), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("path");
    }

    @Test
    public void rowClickOpensVideoWithItsPath() {
        assertEquals(myCat, clickRow(1));
        ((EditText) activity.findViewById(R.id.audioInputTxt)).setText("MY");
        assertEquals(myCat, clickRow(0));
    }
}
