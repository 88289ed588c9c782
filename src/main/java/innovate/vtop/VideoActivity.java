/*
 * Shows one frame of a video chosen by a seek bar in whole seconds, and lets the user rotate it,
 * save it as a JPEG, or open GifActivity for the same video. init builds the custom action bar and
 * opens an FFmpegMediaMetadataRetriever on the Intent's path. It then shows the frame at time
 * zero, records its size and sets the seek bar range from the duration. bmp holds the frame on
 * screen and is shared by seeking, rotating and saving. Seeking fetches on the UI thread, while
 * rotating and saving run on worker threads, and the retriever is released in onDestroy.
 */
package innovate.vtop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private ImageView img;

    private FFmpegMediaMetadataRetriever med;

    private Bitmap bmp;

    private SeekBar seekBar;

    private ImageView rotateImg;

    private ImageView saveImg;

    private ImageView gifImg;

    /**
     * height and width come from the first frame and are not changed by rotation; lengthInt is the
     * duration in whole seconds.
     */
    private int height, lengthInt;

    private int width;

    private Button saveBttn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        init();
    }


    void init()
    {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View customView = mInflater.inflate(R.layout.video_custom_actionbar, null);

        bar.setCustomView(customView);

        rotateImg = customView.findViewById(R.id.rotateBttn);
        rotateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });

        saveImg = customView.findViewById(R.id.saveBttn);
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveImage();
            }
        });

        gifImg = customView.findViewById(R.id.gifBttn);
        gifImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   openGif();
            }
        });



        med = new FFmpegMediaMetadataRetriever();
        try {

            // The calls below need the retriever, so a failure here closes the screen.
            med.setDataSource(getIntent().getExtras().getString("path"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Video can not be opened", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        img = findViewById(R.id.img);
        String length = med.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
        // Time 0 with OPTION_CLOSEST gives the first frame, whose size becomes the size openGif
        // passes on.
        bmp = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        img.setImageBitmap(bmp);

        width =  bmp.getWidth();
        height = bmp.getHeight();


        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The duration metadata is a string in milliseconds, and integer division drops the
        // remainder, so "125400" gives a maximum of 125 seconds.
        lengthInt  = (int)(Long.parseLong(length)/1000);
        seekBar.setMax(lengthInt);
    }

     /**
      * Hands the same path plus the duration and first-frame size to GifActivity, which derives
      * its frame count and scale from them.
      */
     void openGif()
     {
         Intent newIntent = new Intent(getApplicationContext(), GifActivity.class);
         newIntent.putExtra("path", getIntent().getExtras().getString("path"));
         newIntent.putExtra("length", lengthInt);
         newIntent.putExtra("w", width);
         newIntent.putExtra("h", height);

         startActivity(newIntent);

     }

    /**
     * Saves the current frame as a JPEG at quality 90 in the app's folder under external storage,
     * on a worker thread. The path is returned only after the file is written and closed;
     * otherwise the result is null.
     */
    void saveImage()
    {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String...params) {
                String path = null;
                try {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/" + getString(R.string.app_name));
                    myDir.mkdirs();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                    String timeStamp = dateFormat.format(new Date());
                    // The name comes from a timestamp with one-second resolution, of the form
                    // IMG_yyyyMMddTHHmmss.jpg.
                    String photoName = "IMG_" + timeStamp + ".jpg";
                    FileOutputStream fo = new FileOutputStream(root + "/" + getString(R.string.app_name) + "/" +  photoName);
                    try {
                        // Compression writes straight to the file stream; flush and the close in
                        // finally get the bytes into the file before the path is reported.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
                        fo.flush();
                    } finally {
                        fo.close();
                    }
               path = root + "/" + getString(R.string.app_name) + "/" +  photoName;



                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }


                return path;
            }
            @Override
            protected void onPostExecute(String path)
            {
                // saving failed
                if (path == null) {
                    return;
                }

                File file = new File(path);
                    try {
                        // Registers the file with the system image collection so gallery apps can
                        // show it; the toast only appears if this succeeds.
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());


                        Toast.makeText(getApplicationContext(), "File is Saved in  " + file,Toast.LENGTH_LONG).show();



                    } catch (Exception e) {
                        e.printStackTrace();
                    }





        }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void rotate()
    {
        // The button and the seek bar stay disabled until bmp has been replaced, so rotations
        // never overlap and no sought frame is overwritten. Each click turns the current bmp a
        // further 90 degrees.
        rotateImg.setEnabled(false);
        seekBar.setEnabled(false);
        new AsyncTask<String, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // createScaledBitmap at the bitmap's own size yields a same-size copy, which
                // createBitmap then draws through the 90-degree matrix, so a 1280x720 frame comes
                // out 720x1280.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp,bmp.getWidth(),bmp.getHeight(),true);
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap , 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                return rotatedBitmap;
            }


            @Override
            protected void onPostExecute(Bitmap imgBitmap) {

                img.setImageBitmap(imgBitmap);
                // Keeping the rotated bitmap in bmp means the next rotation starts from it and
                // saveImage writes it as shown.
                bmp = imgBitmap;
                rotateImg.setEnabled(true);
                seekBar.setEnabled(true);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        med.release();
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        // Progress is in seconds and the retriever takes microseconds. The long multiplier avoids
        // int overflow, since 3000 s would already be 3,000,000,000, above Integer.MAX_VALUE. The
        // fetch runs on the UI thread on every change, including changes made in code.
        bmp = med.getFrameAtTime(progress * 1000000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        img.setImageBitmap(bmp);
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
    }


}
