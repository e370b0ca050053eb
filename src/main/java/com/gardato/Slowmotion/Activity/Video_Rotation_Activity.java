/*
 * Plays a video given by path in the intent and, on a button press, writes a rotated copy to a
 * folder named after the app under VideoUtils.baseDir. A RadioGroup listener stores the chosen
 * angle as selectedOption, and RotateVideoTask turns that into an FFmpeg transpose filter string
 * on its worker thread. Playback uses a main-thread Handler whose runnable updates the seek bar
 * and time label every 100 ms; dragging the bar stops the loop, seeks and restarts it. The task
 * shows a blocking dialog, passes input, filter and output to FfmpegRunner, asks the media scanner
 * to index the file, logs both paths, then closes the dialog and shows a "Done" toast.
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

public class Video_Rotation_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;

    /**
     * Created on the main thread, so runnables posted here run on the UI thread.
     */
    private final Handler handler = new Handler();
    private String videoPath;
    private Button rotateButton;
    RadioGroup rotateGroup;
    int checkedOptionId;
    private RadioButton option90Button;
    private RadioButton option180Button;
    private RadioButton option270Button;

    /**
     * 1, 2 and 3 stand for the 90, 180 and 270 buttons. It starts at 1, so a quarter turn is used
     * until another button is checked. The listener writes it on the UI thread and the task reads
     * it on a worker thread.
     */
    int selectedOption = 1;
    /**
     * Set by the task to the transpose chain for the chosen angle and passed to rotateVideo.
     */
    String filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_rotate_video);
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        // The layout's btnMute id is reused here as the rotate button.
        rotateButton = (Button) findViewById(R.id.btnMute);
        rotateGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        rotateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id, such as -1 when the group is cleared, keeps the previous
                // selectedOption.
                if (checkedId == R.id.rb90) {
                    selectedOption = 1;
                } else if (checkedId == R.id.rb180) {
                    selectedOption = 2;
                } else if (checkedId == R.id.rb270) {
                    selectedOption = 3;
                }
            }
        });
        option90Button = (RadioButton) findViewById(R.id.rb90);
        option180Button = (RadioButton) findViewById(R.id.rb180);
        option270Button = (RadioButton) findViewById(R.id.rb270);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // The intent must carry extras with the path under "key"; with no extras getExtras is null
        // and the next line throws.
        Bundle extra = getIntent().getExtras();
        videoPath = extra.getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        ClickEffect.of(rotateButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkedOptionId = rotateGroup.getCheckedRadioButtonId();
                // Each press builds a new task, since one AsyncTask can run only once.
                new RotateVideoTask().execute();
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
            // CLEAR_TOP closes the activities above an existing Main_Activity; finish() ends this
            // one too.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Position and duration are in milliseconds, so the bar's range is the clip length. The
     * runnable schedules itself again 100 ms later, a loop that runs until removeCallbacks;
     * pausing the video does not stop it, and the bar just stays at the paused point.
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
        // Clearing before posting keeps exactly one loop, even after several play taps.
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
        // Stops the loop while the thumb is dragged so ticks do not move it back.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        handler.removeCallbacks(progressUpdater);
        // Progress is a millisecond position because max is the duration, e.g. 10000 seeks to the
        // 10 s mark.
        videoView.seekTo(seekBar.getProgress());
        startProgressUpdates();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                // Uses the player's actual state, so the icon always switches to the action the
                // next tap will take.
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
                // Same as the ClickEffect path: record the checked id, then start a new task.
                checkedOptionId = rotateGroup.getCheckedRadioButtonId();
                new RotateVideoTask().execute();
                break;
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground does the work on a worker
     * thread, and onPostExecute closes it back on the UI thread.
     */
    final class RotateVideoTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private Video_Rotation_Activity activity = Video_Rotation_Activity.this;
        private String outputPath;

        RotateVideoTask() {
        }

        protected final Object doInBackground(Object[] params) {
            // "HH" is the 24-hour hour, so morning and afternoon runs get different names.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The timestamp gives hour, minute, second, day, month and year, so two runs started
            // in the same second share one output path.
            outputPath = VideoUtils.baseDir + activity.getResources().getString(R.string.app_name) + "/Rotate_" + timestamp + ".mp4";
            File file = new File(VideoUtils.baseDir + activity.getResources().getString(R.string.app_name));
            if (!file.exists()) {
                // Creates only the last directory, so baseDir must already exist.
                file.mkdir();
            }


            // transpose=1 turns 90° clockwise, transpose=2 turns 90° counter-clockwise
            if (selectedOption == 1) {
                // Option 2 applies two counter-clockwise quarter turns, i.e. 180°. Option 3 is one
                // counter-clockwise turn, which is the same as 270° clockwise.
                filter = "transpose=1";
            } else if (selectedOption == 2) {
                filter = "transpose=2,transpose=2";
            } else if (selectedOption == 3) {
                filter = "transpose=2";
            }

            FfmpegRunner.rotateVideo(videoPath, filter, outputPath);
            // Called after rotateVideo returns so the output is indexed for media apps; no scan
            // callback is given.
            MediaScannerConnection.scanFile(activity, new String[]{outputPath}, new String[]{"video/mp4"}, null);

            // On Android, System.out goes to logcat, so these lines show both paths there.
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected final void onPostExecute(Object result) {
            progressDialog.dismiss();
            // Runs on the UI thread once the dialog is gone; the application context keeps the
            // toast independent of this activity.
            Toast.makeText(activity.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();

        }

        protected final void onPreExecute() {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so back cannot close it during the rotation; only onPostExecute
            // dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }
    }
}
