/*
 * Plays a video passed in through the intent extra "key", lets the user pick an audio track from
 * the device's media store, and then builds a new MP4 from the two in the background. The play
 * button starts the VideoView and a 100 ms Handler loop that copies the playback position into the
 * SeekBar and time label. Dragging the bar stops that loop, seeks, and starts it again. audioPath
 * is the shared state that gates mixing: it stays null until a pick returns. MixTask reads
 * audioPath together with videoPath on a worker thread, writes a timestamped file into the app
 * folder, registers it with the media scanner and then shows Done.
 */
package com.gardato.Slowmotion.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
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

import java.io.File;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.FfmpegRunner;
import unnamed.VideoUtils;

public class Audio_Plus_Video_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private Button mixButton, addAudioButton;
    private String videoPath;
    /**
     * Null until a pick from the media store resolves to a path. Both mix-button handlers check
     * it, so a non-null value is what enables mixing, and MixTask reads it from its worker thread.
     */
    String audioPath;
    /**
     * Created on the UI thread, so the runnable it posts runs there and may touch the views.
     */
    private final Handler handler = new Handler();
    private Runnable progressRunnable;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fe_add_audio);
        this.videoView = (VideoView)this.findViewById(R.id.vvVideoView);
        this.playButton = (ImageView)this.findViewById(R.id.btnvideoPlay);
        this.seekBar = (SeekBar)this.findViewById(R.id.seekVideo);
        this.durationText = (TextView)this.findViewById(R.id.txtDuration);
        this.mixButton = (Button)this.findViewById(R.id.btnMute);
        this.addAudioButton = (Button)this.findViewById(R.id.btnAddAudio);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.playButton.setOnClickListener(this);
        // The launching intent must carry extras with a "key" string; without extras getExtras()
        // returns null and this line throws. The same string is parsed as a URI for playback and
        // passed unparsed to the mixer.
        this.videoPath = this.getIntent().getExtras().getString("key");
        Uri uri = Uri.parse(this.videoPath);
        this.videoView.setVideoURI(uri);
        ClickEffect.of(mixButton).setScale(0.89F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mixing needs both inputs, so without a picked track the user gets a toast and no
                // task starts.
                if (audioPath != null)
                    new MixTask().execute();
                else
                    Toast.makeText(Audio_Plus_Video_Activity.this.getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
            }
        });
        ClickEffect.of(addAudioButton).setScale(0.89F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAudio();
            }
        });
        // Re-posts itself every 100 ms, so once started it keeps ticking until removeCallbacks,
        // even while the video is paused. Progress and max are both milliseconds from VideoView:
        // at 2500 of 10000 ms the thumb sits a quarter of the way along.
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
        // Removing first keeps at most one copy queued; two starts in a row would otherwise run
        // two loops and double the update rate.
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
        // Stops the ticks while the finger is down so they don't pull the thumb back to the
        // playing position.
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
        // Progress is in milliseconds because max was set to the duration, so it can feed seekTo
        // directly.
        this.videoView.seekTo(this.seekBar.getProgress());
        this.startProgressUpdates();
    }

    public final void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the value onActivityResult matches to recognise this pick.
        this.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request leaves audioPath as it was. If path resolution
        // throws, the user is told and the earlier audioPath is kept.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // data.getData() is the content URI of the chosen track; the path resolved from it
                // is what MixTask later passes to FfmpegRunner.addAudio.
                audioPath = VideoUtils.getRealPath(getApplicationContext(), data.getData());
                Toast.makeText(this.getApplicationContext(), "Selected", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.getApplicationContext(), "Audio not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The play button is the view registered with this listener in onCreate. The btnMute and
     * btnAddAudio cases repeat what the ClickEffect listeners do.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnMute:
                if(this.audioPath != null) {
                    new MixTask().execute();
                } else {
                    Toast.makeText(this.getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnAddAudio:
                this.pickAudio();
                break;
            case R.id.btnvideoPlay:
                // Toggles on the VideoView's own playing state and swaps the icon to match.
                // Pausing leaves the tick loop running, so the bar just holds still.
                if (!this.videoView.isPlaying()) {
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
            // CLEAR_TOP brings back an existing Main_Activity in the task and closes the screens
            // above it, and finish() closes this one as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * AsyncTask calls onPreExecute and onPostExecute on the UI thread around doInBackground. As a
     * result, the dialog is up before the mix starts and is dismissed only after it returns.
     */
    final class MixTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private String outputPath;

        MixTask() {
        }

        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(Audio_Plus_Video_Activity.this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            this.progressDialog.dismiss();
            Toast.makeText(Audio_Plus_Video_Activity.this.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

        protected Void doInBackground(Void... params) {
            // Hour, minute, second, day, month and year joined by underscores name the file
            // Mix_HH_mm_ss_dd_MM_yyyy.mp4 with those fields filled in; two mixes in the same
            // second get the same name.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            this.outputPath = VideoUtils.baseDir + Audio_Plus_Video_Activity.this.getResources().getString(R.string.app_name) + "/Mix_" + timestamp + ".mp4";
            File dir = new File(VideoUtils.baseDir + Audio_Plus_Video_Activity.this.getResources().getString(R.string.app_name));
            if(!dir.exists()) {
                // mkdir creates only this last folder, so VideoUtils.baseDir itself must already
                // exist.
                dir.mkdir();
            }
            FfmpegRunner.addAudio(Audio_Plus_Video_Activity.this.videoPath, Audio_Plus_Video_Activity.this.audioPath, this.outputPath);
            // Asks the media scanner to index the new file as video/mp4 so media apps can list it;
            // the null callback means no completion is reported back.
            MediaScannerConnection.scanFile(Audio_Plus_Video_Activity.this, new String[]{this.outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + Audio_Plus_Video_Activity.this.videoPath);
            System.out.println("output = " + this.outputPath);
            return null;
        }
    }
}
