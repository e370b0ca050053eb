/*
 * Plays a video whose path arrives in the launching intent, and on a button press writes a muted
 * copy of it to a folder named after the app under VideoUtils.baseDir. The activity is its own
 * click and seek-bar listener, and a main-thread Handler drives a runnable that keeps the seek bar
 * and time label in step with the player every 100 ms. Dragging the bar stops that loop, seeks the
 * video and restarts it. Each mute request builds a new MuteVideoTask, which shows a blocking
 * dialog, hands input and output paths to FfmpegRunner off the UI thread, asks the media scanner
 * to index the result and then closes the dialog.
 */
package com.gardato.Slowmotion.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;

import java.io.File;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.FfmpegRunner;
import unnamed.VideoUtils;

public class Video_Mutting_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;

    /**
     * Made when the activity object is built on the main thread, so every runnable posted here
     * runs on the UI thread, where the views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Set once in onCreate; used both as the player's Uri and as the FFmpeg input path in the
     * task.
     */
    private String videoPath;
    private Button muteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_mute_video);
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        muteButton = (Button) findViewById(R.id.btnMute);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // getExtras returns null when the intent carries no extras, so the activity must be
        // started with the path under "key" or this line throws a NullPointerException.
        Bundle extra = getIntent().getExtras();
        videoPath = extra.getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        ClickEffect.of(muteButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task per press, because an AsyncTask instance can be executed only once.
                new MuteVideoTask().execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent i = new Intent(getApplicationContext(), Main_Activity.class);
            // CLEAR_TOP finishes any activities above an existing Main_Activity in the task, and
            // finish() drops this one as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Position and duration are both in milliseconds, so the bar's range is the clip length in ms.
     * The runnable re-posts itself 100 ms ahead on each run, forming a loop that only
     * removeCallbacks ends. Pausing leaves it running, so the bar simply holds still.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(""
                    + VideoUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    private void startProgressUpdates() {
        // Clearing first keeps a single loop; tapping play twice would otherwise leave two
        // self-reposting copies ticking.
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
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        // Halts the loop during the drag so a tick does not snap the thumb back to the playing
        // position.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        handler.removeCallbacks(progressUpdater);
        // Progress is already in milliseconds because max was set to the duration, e.g. a thumb at
        // 30000 of 60000 seeks to the 30 s mark.
        videoView.seekTo(seekBar.getProgress());
        startProgressUpdates();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                // The toggle reads the player's own state, so the icon always switches to the
                // action the next tap will perform.
                if (!videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    videoView.start();
                    startProgressUpdates();
                } else {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.fe_play);
                }
                break;
            case R.id.btnMute:
                new MuteVideoTask().execute();
                break;
        }
    }

    /**
     * Raw AsyncTask: onPreExecute runs on the UI thread, then doInBackground on a worker thread,
     * then onPostExecute back on the UI thread.
     */
    final class MuteVideoTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private Video_Mutting_Activity activity = Video_Mutting_Activity.this;
        private String outputPath;

        MuteVideoTask() {
        }

        protected final Object doInBackground(Object[] params) {
            // "HH" is the 24-hour hour, so morning and afternoon runs get different names.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The name joins hour, minute, second, day, month and year with underscores, so two
            // runs started in the same second get the same path.
            outputPath = VideoUtils.baseDir + activity.getResources().getString(R.string.app_name) + "/Mute_" + timestamp + ".mp4";
            File file = new File(VideoUtils.baseDir + activity.getResources().getString(R.string.app_name));
            if (!file.exists()) {
                // mkdir creates only the last directory, so baseDir itself must already exist.
                file.mkdir();
            }
            FfmpegRunner.muteVideo(videoPath, outputPath);
            // Called after muteVideo returns so the new file is indexed and shows up in media
            // apps; the null callback means no completion notice is wanted.
            MediaScannerConnection.scanFile(activity, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            return null;
        }

        protected final void onPostExecute(Object result) {
            // No result is used; the dialog closes once doInBackground returns.
            progressDialog.dismiss();
        }

        protected final void onPreExecute() {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot close it while the task is running; only
            // onPostExecute removes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }
    }
}
