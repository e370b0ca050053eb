/*
 * Plays a video whose URI comes from the launching intent's "key" extra, keeps a seek bar and time
 * label in step with playback, and extracts an image series from the video through FfmpegRunner
 * using a seconds value the user types. A main-thread Handler runs progressUpdater every 100 ms
 * once started. Dragging the seek bar stops the ticks, seeks on release and restarts them. The
 * make-images button reads the seconds field, rejects empty input with a toast, then starts
 * ImageSeriesTask. That task shows a blocking progress dialog, creates the app folder and its
 * image subfolder, and hands the video path, seconds text and an output pattern to FfmpegRunner on
 * a worker thread.
 */
package com.gardato.Slowmotion.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;

import java.io.File;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.FfmpegRunner;
import unnamed.VideoUtils;

public class Video_To_ImageSeriesActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private VideoView videoView;
    private Button makeImagesButton;
    private String videoPath;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on that thread, where the seek bar and label may be touched.
     */
    private final Handler handler = new Handler();
    EditText secondsInput;
    /**
     * Raw text of secondsInput, copied on each make-images click and read later by ImageSeriesTask
     * on its worker thread; it is never parsed as a number here.
     */
    String secondsText;

    /**
     * Each run posts itself again 100 ms later, so once started the loop keeps going, playing or
     * paused, until removeCallbacks takes it off the handler.
     */
    private Runnable progressUpdater =  new Runnable() {



        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            // The maximum is refreshed on every tick rather than once, so the range always matches
            // whatever duration the VideoView reports at that moment; progress and max are both in
            // milliseconds.
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(""+VideoUtils.formatTime(videoView.getCurrentPosition()));

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_image_series);


        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        makeImagesButton = (Button) findViewById(R.id.btnMute);
        secondsInput = (EditText) findViewById(R.id.edtSecond);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // Requires the launching intent to carry extras with a "key" string; it is parsed as a URI
        // for playback and also passed unchanged to FfmpegRunner later.
        videoPath = getIntent().getExtras().getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        ClickEffect.of(makeImagesButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                secondsText = secondsInput.getText().toString();

                // Only emptiness is checked: a lone space or a non-numeric value passes and
                // reaches FfmpegRunner as typed.
                if (secondsInput.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();

                    return;
                }

                // A new task object is made per click, since an AsyncTask instance may execute
                // only once; its non-cancelable dialog then covers the screen until the work ends.
                new ImageSeriesTask().execute();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent i = new Intent(getApplicationContext(), Main_Activity.class);
            // CLEAR_TOP brings an existing Main_Activity forward and finishes the activities above
            // it in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The first tick comes after 100 ms. Any queued copy of the runnable is removed first, so
     * one loop runs however often this is called.
     */
    private void startProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 100);

    }

    @Override
    protected void onDestroy() {
        // Ends the tick loop, which would otherwise go on after the screen is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks while the thumb is dragged, so the loop does not pull it back to the
        // playback position mid-drag.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds because the max is the duration, so it maps straight onto
        // seekTo; a thumb left at 12,000 seeks to 12 s.
        videoView.seekTo(seekBar.getProgress());
        // Restarts the loop whether or not the video is playing.
        startProgressUpdates();

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnvideoPlay:
                if (!videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    videoView.start();
                    startProgressUpdates();
                } else {
                    // Pausing leaves the tick loop running, so the bar and label keep showing the
                    // paused position.
                    videoView.pause();
                    playButton.setImageResource(R.drawable.fe_play);
                }
                break;

            case R.id.btnMute:

                    secondsText = secondsInput.getText().toString();

                    if (secondsInput.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();

                        return;
                    }

                    new ImageSeriesTask().execute();
            // The btnMute case has no break and falls into default, which only breaks.
            default:
                break;
        }

    }

    /**
     * Drags take effect only on release, in onStopTrackingTouch; nothing is done per step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }



    /**
     * Async Task for extracting an image series from the video
     */

    final class ImageSeriesTask extends AsyncTask {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the main thread, around
         * the background extraction.
         */
        private ProgressDialog progressDialog;
        private Video_To_ImageSeriesActivity activity = Video_To_ImageSeriesActivity.this;
        private String outputPath;

        final protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close it or start a second run until
            // onPostExecute dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        final protected void onPostExecute(Object result) {
            this.progressDialog.dismiss();
            // Shown whenever doInBackground returns, since it returns null whatever extractFrames
            // did.
            Toast.makeText(this.activity.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();

        }

        final protected Object doInBackground(Object... params) {

            // HH is the 24-hour clock, so runs at the same time in the morning and afternoon of
            // one day get different names.
            CharSequence format = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
            // %d stays literal: the string is only concatenated, never formatted in Java, and goes
            // to extractFrames as given. The timestamp comes right after %d, giving names of the
            // form ImageSeries_%d followed by HH_mm_ss_dd_MM_yyyy and .jpg.
            outputPath = VideoUtils.baseDir +  this.activity.getResources().getString(R.string.app_name) + "/" + VideoUtils.imageFolder + "/ImageSeries_%d" + format.toString()+".jpg";
            // mkdir makes one level only, so the app folder must be created before its image
            // subfolder below; VideoUtils.baseDir must already exist, and the boolean results are
            // ignored.
            File fileDirectory = new File(VideoUtils.baseDir + this.activity.getResources().getString(R.string.app_name));
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }

            File imageDirectory = new File(VideoUtils.baseDir + this.activity.getResources().getString(R.string.app_name) + "/" + VideoUtils.imageFolder );
            if (!imageDirectory.exists()) {
                imageDirectory.mkdir();
            }

            System.out.println("input = " + videoPath);
            System.out.println("output = " + this.outputPath);
            // Runs on the AsyncTask's worker thread, so the main thread stays free while the
            // dialog spins; secondsText is the value copied at click time.
            FfmpegRunner.extractFrames(activity.videoPath, secondsText, outputPath);

            return null;
        }


    }








}
