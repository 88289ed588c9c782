/*
 * Lists the videos the device media store reports, by file name, and lets the user narrow the list
 * with a case-insensitive prefix typed into a search field. onCreate sets up the ad banner, custom
 * action bar and views, then starts GetVideos. GetVideos queries file paths on a background
 * thread. Back on the UI thread it builds MediaItem rows and installs the adapter, the click
 * handler and the text watcher. A tap opens VideoActivity with the chosen row's path. defaultItems
 * keeps the full list, while rowItems points at the list the ListView shows, so click positions
 * index the right list.
 */
package innovate.vtop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllVideoActivity extends AppCompatActivity {

    /**
     * Items behind the ListView. They are replaced by the filtered list while a filter is active,
     * so click positions resolve against what is on screen.
     */
    private List<MediaItem> rowItems;
    /**
     * Parallel to paths: index i of both lists describes the same video, and readAllVideos fills
     * both in cursor order.
     */
    private ArrayList<String> videoNames;
    private VideoAdapter adapter;
    private ListView lst;
    private ArrayList<String> paths;
    /**
     * Snapshot of the unfiltered rows, taken once in onPostExecute and used to restore the list
     * when the search field is emptied.
     */
    private List<MediaItem> defaultItems;
    private EditText inputTxt;
    private Button clearEditTxt;
    /**
     * Reused for every filter pass: it is cleared before refilling, then shared with rowItems.
     */
    private List<MediaItem> newItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View customView = mInflater.inflate(R.layout.main_custom_actionbar, null);

        bar.setCustomView(customView);


        lst=findViewById(R.id.videoLstVw);

        videoNames = new ArrayList<>();
        paths = new ArrayList<String>();

        rowItems = new ArrayList<MediaItem>();
        newItems = new ArrayList<>();

        inputTxt = findViewById(R.id.audioInputTxt);
        clearEditTxt = findViewById(R.id.clearTxtBttn);

        clearEditTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputTxt.setText("");
            }
        });

        new GetVideos().execute("");



    }

    public class GetVideos extends AsyncTask<String, String, String> {
        final ProgressDialog dialog = new ProgressDialog(AllVideoActivity.this);

        /**
         * The dialog is shown in the constructor, so it appears as soon as the task is created on
         * the UI thread in onCreate.
         */
        public GetVideos() {
            dialog.setMessage("Loading");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        protected String doInBackground(String...arg0) {

            readAllVideos();

            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            dialog.dismiss();
            // Zips the two parallel lists into rows; both grew together in readAllVideos, so their
            // sizes match.
            for (int i = 0; i < videoNames.size(); i++) {
                MediaItem item = new MediaItem(videoNames.get(i), paths.get(i));
                rowItems.add(item);
            }
            adapter = new VideoAdapter(AllVideoActivity.this, R.layout.video_list_item, rowItems);
            lst.setAdapter(adapter);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    Intent newIntent = new Intent(getApplicationContext(), VideoActivity.class);
                    newIntent.putExtra("path", rowItems.get(position).getPath());
                    startActivity(newIntent);
                }
            });
            defaultItems = new ArrayList<MediaItem>();
            defaultItems.addAll(rowItems);

            inputTxt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {


                    // Every change starts again from the full list, so deleting characters widens
                    // the matches instead of filtering an already filtered list.
                    rowItems = new ArrayList<>();
                    rowItems.addAll(defaultItems);

                    if (inputTxt.getText().length() != 0) {
                        // filter
                        newItems.clear();
                        for (int i = 0; i < rowItems.size(); i++) {
                            // Case-insensitive prefix match in the default locale: typing "cl"
                            // keeps "Clip.mp4" but drops "myclip.mp4". Index i into videoNames and
                            // paths lines up because rowItems was just copied from defaultItems,
                            // which was built in the same order.
                            if (rowItems.get(i).getVideoName().toLowerCase(Locale.getDefault()).startsWith(inputTxt.getText().toString().toLowerCase(Locale.getDefault()))) {
                                MediaItem item = new MediaItem(videoNames.get(i), paths.get(i));
                                newItems.add(item);

                            }
                        }
                        adapter = new VideoAdapter(AllVideoActivity.this, R.layout.video_list_item, newItems);
                        lst.setAdapter(adapter);
                        // The click handler reads rowItems, so it now resolves positions within
                        // the filtered list.
                        rowItems = newItems;
                    } else if (inputTxt.getText().length() == 0) {

                        // restore listview
                        adapter = new VideoAdapter(AllVideoActivity.this, R.layout.video_list_item, defaultItems);
                        lst.setAdapter(adapter);
                    }
                }
            });


        }


        private  void readAllVideos()
        {
            Uri allvideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {MediaStore.Video.Media.DATA};
            // Only the DATA column (the file path) is requested, with no selection or sort order,
            // so rows come back in the provider's default order.
            Cursor c = getContentResolver().query(allvideosuri, proj, null, null, null);

            if(c != null)
            {while  (c.moveToNext()) {
                String path = c.getString(0);
                Log.i("Video path",path);
                Log.i("Video Name", path.substring(path.lastIndexOf("/")));

                paths.add(path);
                // The name is everything after the last slash, so "/sdcard/Movies/clip.mp4" gives
                // "clip.mp4". A path with no slash gives lastIndexOf -1, so the whole path is
                // used.
                videoNames.add(path.substring(path.lastIndexOf("/")+1));




            }
                c.close();
            }

        }
    }
}
