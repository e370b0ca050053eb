/*
 * Plays a video whose URI comes from the launching intent's "key" extra, lets the user pick a
 * range on a TrimVideoImgview, and cuts that range into a new mp4 through FfmpegRunner. Once the
 * player is prepared, the bar gets the duration, its thumbs are moved toward 0 and the end where
 * the gap allows, and its minimum gap becomes a tenth of the duration. Its range callback then
 * writes start and end as mm:ss into two labels. trimVideo parses those labels back into seconds
 * and starts TrimTask. TrimTask creates the app folder, runs the trim on a worker thread and
 * registers the output with the media scanner. A one-second loop posted on trimBar keeps the
 * elapsed-time label current.
 */
package com.gardato.Slowmotion.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;
import com.gardato.Slowmotion.view.TrimVideoImgview;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.FfmpegRunner;
import unnamed.VideoUtils;

public class Video_Trimming_Activity extends BaseActivity implements View.OnClickListener {


    VideoView videoView;
    private Button cutButton;
    private String videoPath;
    private ImageView playButton;
    TrimVideoImgview trimBar;
    private TextView durationText;
    /**
     * These two labels hold the chosen range as mm:ss text; trimVideo parses them back, so they
     * are the only link between the bar and the cut.
     */
    TextView minDurationText, maxDurationText;
    private final Handler handler = new Handler();
    /**
     * Trim bounds in whole seconds, set by trimVideo before TrimTask starts and read on its worker
     * thread.
     */
    private long startTime, endTime;

    /**
     * Ticks every 1000 ms on trimBar. It writes the playback position into durationText.
     */
    Runnable progressUpdater = new Runnable() {


        @Override
        public void run() {

            if (trimBar != null){

                durationText.setText(formatTime(videoView.getCurrentPosition(), true));

            }
            //Cursor update
            if (videoView.isPlaying()) {
                trimBar.postDelayed(progressUpdater, 1000);
            } else {
                videoView.seekTo(videoView.getCurrentPosition());
                trimBar.postDelayed(progressUpdater, 1000);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_trim_video);


        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        trimBar = (TrimVideoImgview) findViewById(R.id.seek_bar);
        durationText = (TextView) findViewById(R.id.txtDuration);
        minDurationText = (TextView) findViewById(R.id.tvminduration);
        maxDurationText = (TextView) findViewById(R.id.tvmaxduration);


        cutButton = (Button) findViewById(R.id.btnMute);
        playButton.setOnClickListener(this);

        videoPath = getIntent().getExtras().getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Bar setup waits for preparation, since only then does the MediaPlayer report the
        // duration used below.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {


                // First start of the one-second loop; onClick later clears it with removeCallbacks
                // before each new post.
                trimBar.postDelayed(progressUpdater, 1000);
                // Every range change rewrites both labels in mm:ss; a start of 65,400 ms shows as
                // 01:05.
                trimBar.rangeListener = new TrimVideoImgview.OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(int startMs, int endMs) {


                        String startTim = formatTime(startMs, true);
                        minDurationText.setText(startTim);

                        String endTim = formatTime(endMs, true);
                        maxDurationText.setText(endTim);

                    }
                };
                trimBar.duration = mp.getDuration();
                // These checks use whatever minGap the bar already held; the tenth-of-duration gap
                // is assigned only further down.
                if (trimBar.endPosition - trimBar.minGap > 0) {
                    trimBar.startThumbX = trimBar.timeToX(0);


                }
                trimBar.updatePositions();


                int duration = mp.getDuration();
                // The end thumb moves to the full duration only if that lies more than minGap past
                // the start position.
                if (duration > trimBar.startPosition + trimBar.minGap) {

                    trimBar.endThumbX = trimBar.timeToX(duration);


                }
                trimBar.updatePositions();


                // the minimum trim gap is a tenth of the video duration
                int minGap = mp.getDuration() / 10;

                // A 45,000 ms video gives a 4,500 ms gap; integer division makes it 0 for videos
                // shorter than 10 ms.
                trimBar.minGap = minGap;
                // The same gap in the bar's x units, kept beside the millisecond value.
                trimBar.minGapX = trimBar.timeToX(minGap);


            }
        });
        // Loads the same path again, now with the prepared listener already registered.
        videoView.setVideoPath(videoPath);


        ClickEffect.of(cutButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                trimVideo();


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
        trimBar.removeCallbacks(progressUpdater);
        super.onDestroy();
    }


    /**
     * Splits ms into whole minutes and leftover whole seconds, each padded to two digits: 125,000
     * ms gives 2 minutes with 5,000 ms left, so "02:05". Minutes never wrap into hours, so
     * 6,000,000 ms gives "100:00".
     */
    public static String formatTime(int ms, boolean includeMinutes) {
        int temp = 0;
        String output = "";

        temp = ms / 60000;

        output += temp < 10 ? "0" + temp : "" + temp;
        output += ":";

        // temp switches from minutes to the milliseconds left after removing them.
        temp = ms - (temp * 60 * 1000);

        temp = temp / 1000;

        output += temp < 10 ? "0" + temp : "" + temp;


        return output;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnvideoPlay:
                if (!videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    videoView.start();

                    // Playback starts at the range start rather than where it stopped, and the
                    // cursor below is drawn at that same time.
                    videoView.seekTo(trimBar.startPosition);
                    trimBar.removeCallbacks(progressUpdater);
                    trimBar.postDelayed(progressUpdater, 1000);
                    trimBar.setEditing(false);

                    int start = trimBar.startPosition;
                    trimBar.playing = true;
                    trimBar.cursorX = trimBar.timeToX(start);
                    trimBar.invalidate();
                } else {
                    videoView.pause();
                    // Updates the label at once rather than at the next tick, up to a second
                    // later.
                    durationText.setText(formatTime(videoView.getCurrentPosition(), true));
                    playButton.setImageResource(R.drawable.fe_play);
                    // The loop is restarted, not stopped, when pausing.
                    trimBar.removeCallbacks(progressUpdater);
                    trimBar.postDelayed(progressUpdater, 1000);
                    trimBar.setEditing(false);
                    trimBar.playing = false;
                    trimBar.invalidate();

                }
                break;


            case R.id.btnMute:

                trimVideo();
            // Falls through into default, which only breaks.
            default:
                break;
        }

    }

    /**
     * Turns the mm:ss labels into seconds and starts TrimTask, so the cut is limited to
     * whole-second precision.
     */
    final void trimVideo() {
        final String startTim = minDurationText.getText().toString();
        final String endTim = maxDurationText.getText().toString();

        final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the local offset out of the parse, so getTime is exactly the mm:ss length in
        // milliseconds: "01:30" parses to 90,000 ms and becomes 90 below.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


        Date date1 = null, date2 = null;
        try {

            date1 = dateFormat.parse(startTim);
            date2 = dateFormat.parse(endTim);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        startTime = date1.getTime() / 1000;
        endTime = date2.getTime() / 1000;


        Log.e("start::" + startTime, "end::" + endTime);

        new TrimTask().execute();
    }



    /**Async Task for Triming Video*/

    final class TrimTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private Video_Trimming_Activity activity = Video_Trimming_Activity.this;
        private String outputPath;

        final protected void onPreExecute() {
            // Non-cancelable and indeterminate, it blocks the screen from onPreExecute until
            // onPostExecute dismisses it on the main thread.
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        final protected void onPostExecute(Object result) {
            this.progressDialog.dismiss();
            // Shown whenever doInBackground returns, which is always with null.
            Toast.makeText(this.activity.getApplicationContext(), "Done", Toast.LENGTH_LONG).show();

        }

        final protected Object doInBackground(Object... params) {

            CharSequence format = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date());
            // Output goes straight into the app folder as Trim_<timestamp>.mp4. HH is 24-hour, so
            // the morning and afternoon of one day get different names.
            outputPath = VideoUtils.baseDir + this.activity.getResources().getString(R.string.app_name) + "/Trim_" + format.toString() + ".mp4";
            // Only the app folder is created, and mkdir makes a single level, so
            // VideoUtils.baseDir must already exist.
            File fileDirectory = new File(VideoUtils.baseDir + this.activity.getResources().getString(R.string.app_name));
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }

            // Runs on the worker thread; startTime and endTime are whole seconds from trimVideo.
            FfmpegRunner.trim(videoPath, startTime, endTime, outputPath);
            // Called after trim returns, so the media scanner indexes the finished file as
            // video/mp4; no completion callback is passed.
            MediaScannerConnection.scanFile(this.activity, new String[]{this.outputPath}, new String[]{"video/mp4"}, null);

            return null;
        }


    }

}
