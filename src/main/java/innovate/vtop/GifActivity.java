/*
 * Turns a video into still frames taken one per second, shows them in a grid, and can encode them
 * as an animated GIF saved to external storage. init reads the path, the length in seconds and the
 * frame size from the starting Intent and shrinks large sizes. It then opens an
 * FFmpegMediaMetadataRetriever and starts a background task that grabs each frame into allBitmaps
 * before releasing the retriever. When loading ends, the grid adapter is attached and the GIF
 * button is enabled. Pressing it runs saveGif on a worker thread, then registers the written file
 * with the MediaStore and shows its path.
 */
package innovate.vtop;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GifActivity extends AppCompatActivity {

    /**
     * The last frame fetched by the loading loop; each iteration overwrites it, while the bitmaps
     * themselves stay in allBitmaps.
     */
    private Bitmap bmp;

    /**
     * Filled on a worker thread during loading, then read on the UI thread by the grid adapter and
     * on another worker by generateGIF.
     */
    private ArrayList<PhotoItem> allBitmaps = new ArrayList<PhotoItem>();

    private GridView gridView;

    private FFmpegMediaMetadataRetriever med;

    /**
     * Number of one-second frames to take; VideoActivity passes the duration in whole seconds.
     */
    private int length;

    private int width, height;

    /**
     * Shared by the loading and saving tasks; each dismisses it and sets it to null in
     * onPostExecute.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);

        init();
    }

    void init() {

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View customView = mInflater.inflate(R.layout.gif_custom_actionbar, null);

        bar.setCustomView(customView);

        final ImageView gifImg = customView.findViewById(R.id.gifBttn);
        gifImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AsyncTask<String, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = ProgressDialog.show(GifActivity.this, getString(R.string.please_wait), getString(R.string.saving), true, true);
                    }

                    @Override
                    protected String doInBackground(String...params) {
                        return saveGif();
                    }

                    @Override
                    protected void onPostExecute(String imgName) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // saving failed
                        if (imgName.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "File is not saved", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // Rebuilds the same path saveGif wrote to, from the storage root, the
                            // app-name folder and the returned file name.
                            String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" + imgName;
                            File file = new File(path);
                            // Adds the file to the system image collection so gallery apps can
                            // list it. Any exception is only logged, and the success toast after
                            // it is then skipped.
                            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());


                            Toast.makeText(getApplicationContext(), "File is Saved in  " + path,Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        gridView = findViewById(R.id.gridView1);
        // Reads the length, width and height that VideoActivity.openGif puts in the Intent.
        length = getIntent().getExtras().getInt("length");
        width = getIntent().getExtras().getInt("w");
        height =  getIntent().getExtras().getInt("h");

        // If either side is above 1000 pixels, both are quartered, which keeps the aspect ratio:
        // 1920x1080 becomes 480x270, while 1000x1000 is kept as is.
        if ( (width > 1000 ) || (height > 1000))
        {
           width = width/4;
           height = height/4;
        }
        med = new FFmpegMediaMetadataRetriever();
        try {

            // The frame loop needs the retriever, so a failure here closes the screen.
            med.setDataSource(getIntent().getExtras().getString("path"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Video can not be opened", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The GIF button stays disabled until every frame is in allBitmaps.
                gifImg.setEnabled(false);
                progressDialog = ProgressDialog.show(GifActivity.this, getString(R.string.please_wait), getString(R.string.loading), true, true);
            }

            @Override
            protected String doInBackground(String... params) {

                // Frame i is taken at i seconds, given in microseconds. The long literal keeps i *
                // 1000000 from overflowing int past about 2147 seconds. With length 5, frames come
                // from 0, 1, 2, 3 and 4 seconds.
                for (int i = 0; i < length; i++) {

                    bmp = med.getScaledFrameAtTime(i * 1000000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST,  width, height);
                    PhotoItem item = new PhotoItem();
                    item.setBm(bmp);
                    allBitmaps.add(item);

                }
                // The retriever is released once all frames are taken; nothing in this class uses
                // it afterwards.
                med.release();
                return null;
            }

            @Override
            protected void onPostExecute(String imgName) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The adapter is handed the same list object, so the grid shows exactly the frames
                // the GIF will contain.
                GridAdapter adapter = new GridAdapter(getApplicationContext(), allBitmaps);
                gridView.setAdapter(adapter);
                gifImg.setEnabled(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




    }

    /**
     * Calls start on an in-memory buffer, then addFrame for each PhotoItem bitmap in list order,
     * then finish. It returns the bytes collected in the buffer, so the whole GIF is held in
     * memory before it is written.
     */
    public byte[] generateGIF()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();

        encoder.start(bos);
        for(PhotoItem photoItem : allBitmaps)

        {
           encoder.addFrame(photoItem.getBm());

        }
        encoder.finish();
       return  bos.toByteArray();
    }
      /**
       * Writes the encoded GIF into a folder named after the app under external storage. It
       * returns the file name, or an empty string if any step throws; the caller treats empty as
       * failure.
       */
      String saveGif()
      {
          String photoName = "";
           byte[] bytes;
          try {
              String root = Environment.getExternalStorageDirectory().toString();
                  File myDir = new File(root + "/" + getString(R.string.app_name));
                  myDir.mkdirs();
                  // The pattern yields names of the form IMG_yyyyMMddTHHmmss.gif, which sort by
                  // time.
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                  String timeStamp = dateFormat.format(new Date());
                  photoName = "IMG_" + timeStamp + ".gif";
                  FileOutputStream fo = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/" +  photoName);
                  // The inner finally closes the stream even when encoding or writing throws; the
                  // outer catch then turns that failure into an empty name.
                  try {
                      bytes = generateGIF();
                      fo.write(bytes);
                  } finally {
                      fo.close();
                  }
              }

          catch (Exception e) {
              e.printStackTrace();
              photoName = "";
          }


          return photoName;

      }

    /**
     * Pairs a frame bitmap with a selection flag.
     */
    class PhotoItem {


        Bitmap bm;
        boolean selected;


        public void setBm(Bitmap bm) {
            this.bm = bm;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Bitmap getBm() {
            return bm;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Grid adapter over the frame list; it recycles cells through a ViewHolder stored in each
     * view's tag.
     */
    public class GridAdapter extends BaseAdapter {

        Context context;
        List<PhotoItem> rowItem;

        public GridAdapter(Context context, List<PhotoItem> rowItem) {
            this.context = context;
            this.rowItem = rowItem;

        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new cell is inflated only when there is no view to recycle. Otherwise the cached
            // ImageView is reused, which skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater =
                        (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder.img = convertView
                        .findViewById(R.id.grid_item_image);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            PhotoItem photoItem = rowItem.get(position);

            holder.img.setImageBitmap(photoItem.getBm());

            return convertView;
        }

        @Override
        public int getCount() {
            return rowItem.size();
        }

        @Override
        public Object getItem(int position) {
            return rowItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf compares with equals, which PhotoItem does not override. It therefore finds
            // the identical object and returns the position itself, since each item is a distinct
            // instance.
            return rowItem.indexOf(getItem(position));
        }

        public class ViewHolder {

            ImageView img;


        }
    }

}
