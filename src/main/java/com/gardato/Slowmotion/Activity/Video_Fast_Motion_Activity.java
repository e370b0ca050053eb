/*
 * Plays a video passed in through the intent extra "key", offers five speed options in a
 * RadioGroup, and writes a sped-up MP4 in the background. The group's listener keeps speedIndex
 * between 1 and 5, starting from 1. FastMotionTask turns that index into a setpts filter string,
 * stores it in speedFilter, and passes it to FfmpegRunner.applyVideoFilter together with the input
 * and output paths. Playback uses a 100 ms Handler loop that copies VideoView's position into the
 * SeekBar and time label; dragging the bar stops the loop, seeks and restarts it. The finished
 * file goes to the media scanner before the Done toast appears.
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

public class Video_Fast_Motion_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private Button speedButton;
    private String videoPath;
    RadioGroup speedGroup;
    private RadioButton speed1xRadio, speed2xRadio, speed3xRadio, speed4xRadio, speed5xRadio;
    int selectedSpeedId;
    private final Handler handler = new Handler();
    /**
     * Starts at 1 so a run before any radio change still maps to a filter. The listener only ever
     * writes 1 to 5.
     */
    int speedIndex = 1;
    private Runnable progressRunnable;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fe_fast_motion);
        this.videoView = (VideoView)this.findViewById(R.id.vvVideoView);
        this.playButton = (ImageView)this.findViewById(R.id.btnvideoPlay);
        this.seekBar = (SeekBar)this.findViewById(R.id.seekVideo);
        this.durationText = (TextView)this.findViewById(R.id.txtDuration);
        this.speedButton = (Button)this.findViewById(R.id.btnMute);
        this.speedGroup = (RadioGroup)this.findViewById(R.id.myRadioGroup);
        this.speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // A checkedId that matches none of the five buttons, such as -1 when the group is
            // cleared, leaves speedIndex as it was.
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == R.id.rb1x) {
                    speedIndex = 1;
                } else if(checkedId == R.id.rb2x) {
                    speedIndex = 2;
                } else if(checkedId == R.id.rb3x) {
                    speedIndex = 3;
                } else if(checkedId == R.id.rb4x) {
                    speedIndex = 4;
                } else if(checkedId == R.id.rb5x) {
                    speedIndex = 5;
                }
            }
        });
        this.speed1xRadio = (RadioButton)this.findViewById(R.id.rb1x);
        this.speed2xRadio = (RadioButton)this.findViewById(R.id.rb2x);
        this.speed3xRadio = (RadioButton)this.findViewById(R.id.rb3x);
        this.speed4xRadio = (RadioButton)this.findViewById(R.id.rb4x);
        this.speed5xRadio = (RadioButton)this.findViewById(R.id.rb5x);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.playButton.setOnClickListener(this);
        // The launching intent must carry extras with a "key" string, or getExtras() returns null
        // and this line throws.
        this.videoPath = this.getIntent().getExtras().getString("key");
        Uri uri = Uri.parse(this.videoPath);
        this.videoView.setVideoURI(uri);
        ClickEffect.of(speedButton).setScale(0.89F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the checked button id and starts the task. The filter itself is chosen
                // from speedIndex inside the task.
                selectedSpeedId = speedGroup.getCheckedRadioButtonId();
                new FastMotionTask().execute();
            }
        });
        // Re-posts itself every 100 ms until removeCallbacks, paused or not. Progress and max are
        // both milliseconds, so 5000 of 20000 puts the thumb a quarter along.
        this.progressRunnable = new Runnable() {
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
                seekBar.setMax(videoView.getDuration());
                handler.postDelayed(this, 100L);
                durationText.setText("" + VideoUtils.formatTime(videoView.getCurrentPosition()));
            }
        };
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_home) {
            // CLEAR_TOP returns to an existing Main_Activity and closes the screens above it, and
            // finish() closes this one too.
            Intent i = new Intent(this.getApplicationContext(), Main_Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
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
        // Stops the ticks while dragging so they don't snap the thumb back to the playing
        // position.
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
        // Progress is in milliseconds because max tracks the duration, so it goes straight to
        // seekTo.
        this.videoView.seekTo(this.seekBar.getProgress());
        this.startProgressUpdates();
    }

    /**
     * The play button is the view registered with this listener in onCreate. The btnMute case
     * repeats the ClickEffect listener: it records the checked id, then starts the task.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnMute:
                this.selectedSpeedId = this.speedGroup.getCheckedRadioButtonId();
                new FastMotionTask().execute();
                break;
            case R.id.btnvideoPlay:
                // Toggles on the VideoView's own playing state and swaps the icon; pausing leaves
                // the tick loop running.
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

    /**
     * AsyncTask shows and dismisses the non-cancelable dialog on the UI thread around
     * doInBackground, so it covers the whole run.
     */
    final class FastMotionTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private String outputPath;

        FastMotionTask() {
        }

        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(Video_Fast_Motion_Activity.this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            this.progressDialog.dismiss();
            Toast.makeText(Video_Fast_Motion_Activity.this.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

        protected Void doInBackground(Void... params) {
            // Fields run hour to year, split by underscores, giving Fast_HH_mm_ss_dd_MM_yyyy.mp4;
            // two runs in the same second share a name.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            this.outputPath = VideoUtils.baseDir + Video_Fast_Motion_Activity.this.getResources().getString(R.string.app_name) + "/Fast_" + timestamp + ".mp4";
            File dir = new File(VideoUtils.baseDir + Video_Fast_Motion_Activity.this.getResources().getString(R.string.app_name));
            if(!dir.exists()) {
                // Creates only the app-named folder, so VideoUtils.baseDir must already exist.
                dir.mkdir();
            }
            // Map the selected speed option to an ffmpeg setpts filter
            if(Video_Fast_Motion_Activity.this.speedIndex == 1) {
                // setpts scales each frame's presentation timestamp, so a factor below 1 shortens
                // the clip. Index n gives about 1/(n+1); here 0.50 turns a 10 s clip into 5 s,
                // twice as fast.
                Video_Fast_Motion_Activity.this.speedFilter = "setpts=0.50*PTS";
            } else if(Video_Fast_Motion_Activity.this.speedIndex == 2) {
                // 0.33 is about one third, so a 9 s clip plays in roughly 3 s.
                Video_Fast_Motion_Activity.this.speedFilter = "setpts=0.33*PTS";
            } else if(Video_Fast_Motion_Activity.this.speedIndex == 3) {
                // 0.25 makes a 20 s clip last about 5 s.
                Video_Fast_Motion_Activity.this.speedFilter = "setpts=0.25*PTS";
            } else if(Video_Fast_Motion_Activity.this.speedIndex == 4) {
                Video_Fast_Motion_Activity.this.speedFilter = "setpts=0.20*PTS";
            } else if(Video_Fast_Motion_Activity.this.speedIndex == 5) {
                // 0.16 is just under one sixth, so a 12 s clip ends near 1.9 s.
                Video_Fast_Motion_Activity.this.speedFilter = "setpts=0.16*PTS";
            }

            // speedFilter holds one of the five strings here because speedIndex never leaves 1 to
            // 5.
            FfmpegRunner.applyVideoFilter(Video_Fast_Motion_Activity.this.videoPath, Video_Fast_Motion_Activity.this.speedFilter, this.outputPath);
            // Indexes the new file as video/mp4 for media apps; the null callback means no
            // completion is reported back.
            MediaScannerConnection.scanFile(Video_Fast_Motion_Activity.this, new String[]{this.outputPath}, new String[]{"video/mp4"}, null);
            return null;
        }
    }

    /**
     * Written on the task's worker thread just before applyVideoFilter reads it, and null until
     * the first run.
     */
    String speedFilter;
}
