/*
 * Shows a shared screen that turns the video whose path arrives under the "key" extra into one
 * output file. Subclasses pass a layout, a button label and a MIME type to the constructor and
 * supply convert. onCreate wires the play button and seek bar to the VideoView. A Runnable reposts
 * itself every 100 ms on the activity's Handler, copying the playing position into the seek bar
 * and the time label. The action button starts a ConvertTask, which shows a blocking dialog, calls
 * convert on a background thread, hands the returned path to the media scanner and then shows
 * "Done".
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
import android.widget.Toast;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;

import java.io.File;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.VideoUtils;

/**
 * The form of the screens that make one file from the chosen video (Slow, Gif, Audio): the video
 * with play/pause and seek, a button that runs convert off the UI thread behind a dialog, then the
 * media scan and "Done". The path of the video comes under "key".
 */
public abstract class Video_Convert_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private Button actionButton;
    /**
     * Package-private so the subclasses' convert methods can read the source path; it is set in
     * onCreate, so it is null before then.
     */
    String videoPath;
    /**
     * Created together with the activity, so it runs posted Runnables on the thread that built the
     * activity; the progress loop and the seek handling both go through it.
     */
    private final Handler handler = new Handler();
    /**
     * Each run reposts itself, so one post starts a loop that lasts until removeCallbacks is
     * called.
     */
    private Runnable progressRunnable;
    /**
     * Fixed per subclass by the constructor: the layout to inflate, the action button's label and
     * the MIME type handed to the media scanner.
     */
    private final int layout;
    private final String buttonWord;
    private final String mimeType;

    Video_Convert_Activity(int layout, String buttonWord, String mimeType) {
        this.layout = layout;
        this.buttonWord = buttonWord;
        this.mimeType = mimeType;
    }

    /**
     * Writes the file into dir, its name ending in timestamp, and answers its path. Runs off the
     * UI thread.
     */
    abstract String convert(File dir, String timestamp);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        actionButton = (Button) findViewById(R.id.btnMute);
        actionButton.setText(buttonWord);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // getExtras() returns null when the Intent carries no extras, so the screen must be
        // started with the "key" string set.
        videoPath = getIntent().getExtras().getString("key");
        videoView.setVideoURI(Uri.parse(videoPath));
        ClickEffect.of(actionButton).setScale(0.89F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task on every tap, since an AsyncTask instance can execute only once.
                new ConvertTask().execute();
            }
        });
        progressRunnable = new Runnable() {
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
                seekBar.setMax(videoView.getDuration());
                // Reposting comes before the label update, and the label shows the same position
                // as the bar, formatted by VideoUtils.formatTime.
                handler.postDelayed(this, 100L);
                durationText.setText(VideoUtils.formatTime(videoView.getCurrentPosition()));
            }
        };
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            Intent i = new Intent(getApplicationContext(), Main_Activity.class);
            // CLEAR_TOP returns to an existing Main_Activity by closing the screens above it,
            // rather than stacking another copy; finish then closes this one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Ends the tick loop, which would otherwise go on after the screen is gone.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the loop while the thumb is dragged, so a tick cannot pull the thumb back to the
     * playing position.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Removing first, then seeking and posting, leaves exactly one loop running even if a tick was
     * still queued.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        videoView.seekTo(seekBar.getProgress());
        handler.postDelayed(progressRunnable, 100L);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnvideoPlay) {
            if (!videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
                videoView.start();
                // Pausing never stops the loop, so it is removed before posting again to keep a
                // single loop when play follows a pause.
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(progressRunnable, 100L);
            } else {
                videoView.pause();
                playButton.setImageResource(R.drawable.fe_play);
            }
        }
    }

    /**
     * Writes the file off the UI thread behind a dialog that cannot be cancelled.
     */
    final class ConvertTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be cancelled and blocks
         * the screen until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Video_Convert_Activity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
        }

        protected Void doInBackground(Void... params) {
            // The stamp orders hour, minute, second, then day, month, year, joined by underscores.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The folder is VideoUtils.baseDir followed by the app name; mkdir creates only that
            // last level.
            File dir = new File(VideoUtils.baseDir + getResources().getString(R.string.app_name));
            if (!dir.exists()) {
                dir.mkdir();
            }
            String outputPath = convert(dir, timestamp);
            // Registers the new file under the subclass's MIME type so other apps can find it;
            // with a null callback, nothing waits for the scan to finish.
            MediaScannerConnection.scanFile(Video_Convert_Activity.this, new String[]{outputPath}, new String[]{mimeType}, null);
            return null;
        }
    }
}
