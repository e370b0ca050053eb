/*
 * Plays a video passed by path in the intent and, on a button press, writes a resized copy to a
 * folder named after the app under VideoUtils.baseDir. A RadioGroup listener records the chosen
 * size as selectedOption, which ResizeVideoTask later reads on its worker thread and turns into a
 * resolution string. Playback works as in the other editing screens: a main-thread Handler runs a
 * runnable every 100 ms that syncs the seek bar and time label, and seek-bar drags stop the loop,
 * seek the video and restart it. The task shows a blocking dialog, calls FfmpegRunner, asks the
 * media scanner to index the output, then closes the dialog and shows a "Done" toast.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Video_Resize_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;

    /**
     * Built on the main thread with the activity, so posted runnables run where views can be
     * updated.
     */
    private final Handler handler = new Handler();
    private String videoPath;
    private Button resizeButton;
    RadioGroup resizeGroup;
    int checkedOptionId;
    private RadioButton option320Button;
    private RadioButton option640Button;
    private RadioButton option720Button;

    /**
     * Maps 1, 2 and 3 to 320x240, 640x480 and 720x480 in the task. It starts at 1, so the smallest
     * size is used until the selection changes. The listener writes it on the UI thread and the
     * task reads it on a worker thread.
     */
    int selectedOption = 1;
    /**
     * Filled in by the task in width-x-height form and passed to resizeVideo.
     */
    String resolution;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_compress_video);
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        // The layout reuses the btnMute id; on this screen it starts the resize.
        resizeButton = (Button) findViewById(R.id.btnMute);
        resizeGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        resizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as the -1 that RadioGroup sends when the check is cleared,
                // leaves selectedOption as it was.
                if (checkedId == R.id.rb320) {
                    selectedOption = 1;
                } else if (checkedId == R.id.rb640) {
                    selectedOption = 2;
                } else if (checkedId == R.id.rb720) {
                    selectedOption = 3;
                }
            }
        });
        option320Button = (RadioButton) findViewById(R.id.rb320);
        option640Button = (RadioButton) findViewById(R.id.rb640);
        option720Button = (RadioButton) findViewById(R.id.rb720);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // getExtras is null for an intent without extras, so the caller must put the path under
        // "key" or this throws.
        Bundle extra = getIntent().getExtras();
        videoPath = extra.getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        ClickEffect.of(resizeButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts a fresh task each time because an AsyncTask runs only once.
                checkedOptionId = resizeGroup.getCheckedRadioButtonId();
                new ResizeVideoTask().execute();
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
            // CLEAR_TOP removes the activities above an existing Main_Activity, and finish() ends
            // this screen too.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The bar's scale is milliseconds, because max is the clip duration. Each run re-posts itself
     * 100 ms later, so the loop lasts until removeCallbacks; while the video is paused it keeps
     * running, but the bar stays put.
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
        // Removing first guarantees one loop; repeated play taps would otherwise stack several
        // self-reposting runnables.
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
        // Stops ticks while dragging so they do not yank the thumb back to the current playback
        // spot.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        handler.removeCallbacks(progressUpdater);
        // The progress is a millisecond position, e.g. 45000 on a 90000 bar seeks to 45 s.
        videoView.seekTo(seekBar.getProgress());
        startProgressUpdates();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnvideoPlay:
                // Decides from the player's real state, so the icon flips to the action the next
                // tap will take.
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
                // Same path as the ClickEffect listener: record the checked id, then start a new
                // task.
                checkedOptionId = resizeGroup.getCheckedRadioButtonId();
                new ResizeVideoTask().execute();
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the dialog is up for the whole conversion.
     */
    final class ResizeVideoTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private Video_Resize_Activity activity = Video_Resize_Activity.this;
        private String outputPath;

        ResizeVideoTask() {
        }

        protected final Object doInBackground(Object[] params) {
            // "HH" is the 24-hour hour, so morning and afternoon runs get different names.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The timestamp gives hour, minute, second, day, month, year, so runs started within
            // the same second write to the same path.
            outputPath = VideoUtils.baseDir + activity.getResources().getString(R.string.app_name) + "/Compress_" + timestamp + ".mp4";
            File file = new File(VideoUtils.baseDir + activity.getResources().getString(R.string.app_name));
            if (!file.exists()) {
                // mkdir makes only the final directory, so baseDir must already exist.
                file.mkdir();
            }

            // For example, checking rb640 sets selectedOption to 2, which picks "640x480" here.
            if (selectedOption == 1) {
                resolution = "320x240";
            } else if (selectedOption == 2) {
                resolution = "640x480";
            } else if (selectedOption == 3) {
                resolution = "720x480";
            }

            FfmpegRunner.resizeVideo(videoPath, resolution, outputPath);
            // Runs after resizeVideo returns, so the finished file can be indexed for media apps;
            // null means no scan callback.
            MediaScannerConnection.scanFile(activity, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            return null;
        }

        protected final void onPostExecute(Object result) {
            progressDialog.dismiss();
            // Runs on the UI thread after the dialog closes; the application context keeps the
            // toast independent of this activity.
            Toast.makeText(activity.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

        protected final void onPreExecute() {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close it with back during the resize; only
            // onPostExecute does.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }
    }
}
