/*
 * Plays a video passed in through the intent extra "key", lets the user mark a crop rectangle, and
 * writes a cropped MP4 in the background. onCreate grabs one frame to learn the video's pixel size
 * and loads a transparent bitmap of exactly that size into the CropImgView. Play and the SeekBar
 * share a 100 ms Handler loop: play starts it, and dragging the bar stops it, seeks and restarts
 * it. Pressing crop saves the crop area and starts CropTask, which reads the rectangle from static
 * VideoUtils fields and hands it to FfmpegRunner.cropVideo together with the paths.
 */
package com.gardato.Slowmotion.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;
import com.gardato.Slowmotion.img_cropper.CropImgView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.FfmpegRunner;
import unnamed.VideoUtils;

public class Video_Cropping_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private Button cropButton;
    private String videoPath;
    CropImgView cropView;
    private final Handler handler = new Handler();
    private Runnable progressRunnable;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fe_crop_video);
        this.videoView = (VideoView)this.findViewById(R.id.vvVideoView);
        this.playButton = (ImageView)this.findViewById(R.id.btnvideoPlay);
        this.seekBar = (SeekBar)this.findViewById(R.id.seekVideo);
        this.durationText = (TextView)this.findViewById(R.id.txtDuration);
        this.cropButton = (Button)this.findViewById(R.id.btnMute);
        this.cropView = (CropImgView)this.findViewById(R.id.ivSet);
        // The launching intent must carry extras with a "key" string, or getExtras() returns null
        // and this line throws.
        this.videoPath = this.getIntent().getExtras().getString("key");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this.getApplicationContext(), Uri.parse(this.videoPath));
        // The time argument is in microseconds, so 1000 asks for a frame at the first millisecond.
        // If no frame can be decoded this returns null, and the width lookup below throws.
        Bitmap frame = retriever.getFrameAtTime(1000L);
        try {
            // release is declared to throw IOException, hence the catch.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The transparent drawable is stretched to the frame's width and height. For example, a
        // 1280×720 clip gives a 1280×720 bitmap, so the cropper works in video pixels rather than
        // in the drawable's own size.
        this.cropView.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.fe_transparent), frame.getWidth(), frame.getHeight(), true));
        this.seekBar.setOnSeekBarChangeListener(this);
        ClickEffect.of(cropButton).setScale(0.89F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop area is saved on the UI thread before the task starts. doInBackground
                // then reads the rectangle from the static VideoUtils crop fields, so those must
                // hold the wanted values by the time it runs.
                cropView.saveCropArea();
                new CropTask().execute();
            }
        });
        this.playButton.setOnClickListener(this);
        Uri uri = Uri.parse(this.videoPath);
        this.videoView.setVideoURI(uri);
        // Re-posts itself every 100 ms until removeCallbacks, paused or not. Progress and max are
        // both milliseconds, so a position of 3000 in a 12000 ms clip puts the thumb a quarter
        // along.
        this.progressRunnable = new Runnable() {
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
                seekBar.setMax(videoView.getDuration());
                handler.postDelayed(this, 100L);
                durationText.setText("" + VideoUtils.formatTime(videoView.getCurrentPosition()));
            }
        };
    }

    private void startProgressUpdates() {
        // Removing first keeps at most one copy queued, so repeated play presses never stack
        // parallel loops.
        this.handler.removeCallbacks(this.progressRunnable);
        this.handler.postDelayed(this.progressRunnable, 100L);
    }

    protected void onDestroy() {
        // Ends the tick loop, which would otherwise go on after the screen is gone.
        this.handler.removeCallbacks(this.progressRunnable);
        super.onDestroy();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
        // Progress is already in milliseconds because max tracks the duration, so it goes straight
        // to seekTo.
        this.videoView.seekTo(this.seekBar.getProgress());
        this.startProgressUpdates();
    }

    /**
     * The play button is the view registered with this listener in onCreate. The btnMute case
     * keeps the same save-then-crop order as the ClickEffect listener.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnMute:
                this.cropView.saveCropArea();
                new CropTask().execute();
                break;
            case R.id.btnvideoPlay:
                if(!this.videoView.isPlaying()) {
                    this.playButton.setImageResource(R.drawable.ic_pause);
                    this.videoView.start();
                    this.startProgressUpdates();
                } else {
                    this.videoView.pause();
                    this.playButton.setImageResource(R.drawable.fe_play);
                }
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_home) {
            Intent i = new Intent(this.getApplicationContext(), Main_Activity.class);
            // CLEAR_TOP returns to an existing Main_Activity and closes the screens above it, and
            // finish() closes this one too.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is shown and dismissed on the UI thread around doInBackground, so it stays up for
     * the whole crop.
     */
    final class CropTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private String outputPath;

        CropTask() {
        }

        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(Video_Cropping_Activity.this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            this.progressDialog.dismiss();
            Toast.makeText(Video_Cropping_Activity.this.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

        protected Void doInBackground(Void... params) {
            // Fields run hour to year, split by underscores, giving Crop_HH_mm_ss_dd_MM_yyyy.mp4;
            // two crops in the same second share a name.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            this.outputPath = VideoUtils.baseDir + Video_Cropping_Activity.this.getResources().getString(R.string.app_name) + "/Crop_" + timestamp + ".mp4";
            File dir = new File(VideoUtils.baseDir + Video_Cropping_Activity.this.getResources().getString(R.string.app_name));
            if(!dir.exists()) {
                // Creates only the app-named folder, so VideoUtils.baseDir must already exist.
                dir.mkdir();
            }
            // The arguments go width, height, then x and y offsets; all four are read at this
            // moment from the static fields.
            FfmpegRunner.cropVideo(Video_Cropping_Activity.this.videoPath, VideoUtils.cropWidth, VideoUtils.cropHeight, VideoUtils.cropX, VideoUtils.cropY, this.outputPath);
            MediaScannerConnection.scanFile(Video_Cropping_Activity.this, new String[]{this.outputPath}, new String[]{"video/mp4"}, null);
            // These Log.e calls use the labels as tags and the paths as messages.
            Log.e("input = ", Video_Cropping_Activity.this.videoPath);
            Log.e("output = ", this.outputPath);
            return null;
        }
    }
}
