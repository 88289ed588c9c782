/*
 * Robolectric tests of the launcher screen. Setup stores Cat.mp4 and myCat.mp4 in the media store
 * and holds the app's AsyncTasks back while the activity is built from the launch intent. It then
 * runs those tasks, so the list is filled before each test reads it through its adapter.
 */
package innovate.vtop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllVideoActivityTest {

    private String cat;
    private String myCat;
    private AllVideoActivity activity;
    private ListView lst;

    private static List<String> shown(ListView lst) {
        List<String> names = new ArrayList<>();
        // Builds each row with the adapter's getView and reads videoNameTxt, so it sees exactly
        // what the adapter holds after any filtering.
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            names.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.videoNameTxt)).getText().toString());
        }
        return names;
    }

    @Before
    public void startFromLauncher() throws Exception {
        cat = TestVideos.addVideo("Cat.mp4");
        myCat = TestVideos.addVideo("myCat.mp4");
        TestVideos.pauseTasks();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("innovate.vtop");
        // Checks that the manifest makes this activity the app's launcher entry.
        assertEquals(AllVideoActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(AllVideoActivity.class, launch).setup().get();
        TestVideos.finishTasks();
        lst = activity.findViewById(R.id.videoLstVw);
    }

    private static String name(String path) {
        // Keeps the text after the last '/', so a path ending in /Cat.mp4 gives Cat.mp4.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Test
    public void listsTheNameOfEveryVideo() {
        assertEquals(Arrays.asList(name(cat), name(myCat)), shown(lst));
    }

    @Test
    public void filtersByPrefixIgnoringCaseAndClears() {
        EditText input = activity.findViewById(R.id.audioInputTxt);
        // myCat contains "Cat" but does not begin with it, so only Cat.mp4 must remain: the filter
        // matches prefixes, not substrings.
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
        // position counts rows of the current, possibly filtered, adapter.
        lst.performItemClick(lst.getAdapter().getView(position, null, lst), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("path");
    }

    @Test
    public void rowClickOpensVideoWithItsPath() {
        assertEquals(myCat, clickRow(1));
        ((EditText) activity.findViewById(R.id.audioInputTxt)).setText("MY");
        // With "MY" typed only myCat remains, so row 0 must open myCat's path, not Cat's.
        assertEquals(myCat, clickRow(0));
    }
}
