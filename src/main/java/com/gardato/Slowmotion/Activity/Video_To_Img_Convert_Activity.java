/*
 * Plays a video whose URI comes from the launching intent's "key" extra and captures the frame at
 * the current playback position as a still image. A Handler loop mirrors playback into a seek bar
 * and time label every 100 ms, and seeking pauses the loop until the thumb is released. The
 * snapshot button records the position in framePosition, then calls captureSnapshot on the main
 * thread. captureSnapshot decodes the frame with MediaMetadataRetriever, shows it in a full-screen
 * undimmed dialog for one second, saves it through VideoUtils.saveBitmap and confirms with a
 * toast.
 */
package com.gardato.Slowmotion.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardato.Slowmotion.Main_Activity;
import com.gardato.Slowmotion.R;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ClickEffect;
import unnamed.VideoUtils;

public class Video_To_Img_Convert_Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    VideoView videoView;
    private Button snapshotButton;
    private String videoPath;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Playback position in milliseconds, copied from the VideoView at click time and converted to
     * microseconds in captureSnapshot.
     */
    int framePosition;
    private final Handler handler = new Handler();
    EditText secondsInput;
    String secondsText;

    /**
     * Reposts itself every 100 ms until removed, copying the playback position into the seek bar
     * and time label and refreshing the bar's max from the duration.
     */
    private Runnable progressUpdater =  new Runnable() {



        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(""+VideoUtils.formatTime(videoView.getCurrentPosition()));

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_image);


        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        snapshotButton = (Button) findViewById(R.id.btnMute);
        secondsInput = (EditText) findViewById(R.id.edtSecond);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // Requires extras with a "key" string; the same string feeds both the VideoView and the
        // frame retriever.
        videoPath = getIntent().getExtras().getString("key");
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // The seconds field is hidden; a snapshot is taken at the playback position instead of at
        // a typed time.
        secondsInput.setVisibility(View.GONE);

        ClickEffect.of(snapshotButton).setScale(0.89f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                secondsText = secondsInput.getText().toString();
                // Read before captureSnapshot is called, so the frame matches where the video
                // stood when the button was pressed, even if playback continues.
                framePosition = videoView.getCurrentPosition();
                // Runs on the main thread, so frame decoding holds up the UI until it returns.
                captureSnapshot();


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



    private void startProgressUpdates() {
        // Clearing first means repeated plays or seeks reuse one loop instead of stacking extra
        // copies that would each tick every 100 ms.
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
        // Stops the ticks during a drag so the loop cannot move the thumb under the user's finger.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // The bar's progress is in milliseconds, matching seekTo, because the loop sets its max to
        // the duration.
        videoView.seekTo(seekBar.getProgress());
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
                    // Pausing leaves the loop running, so the label keeps showing the paused time.
                    videoView.pause();
                    playButton.setImageResource(R.drawable.fe_play);
                }
                break;

            case R.id.btnMute:


                    secondsText = secondsInput.getText().toString();
                    framePosition = videoView.getCurrentPosition();
                    captureSnapshot();
            // Falls through into default, which only breaks.
            default:
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }



    /**
     * Decodes one frame at framePosition from videoPath; a null frame gives only an error toast,
     * otherwise the frame is shown, saved and confirmed.
     */
    public final void captureSnapshot() {

        MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
        myRetriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        // getFrameAtTime takes microseconds, while VideoView reports milliseconds: 2,500 ms
        // becomes 2,500,000 µs. The product is a long, so it stays exact for any length.
        long positionForFrame = framePosition * 1000L;

        // The one-argument form returns a sync frame near the requested time, so the image can be
        // the nearest key frame rather than the exact paused picture.
        Bitmap bmFrame = myRetriever.getFrameAtTime(positionForFrame);
        try {
            // Released as soon as the frame is in hand, before any UI work; a failure here is only
            // printed, and the bitmap is still used.
            myRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getFrameAtTime returns null when no frame can be taken at that time.
        if (bmFrame == null) {
            Toast.makeText(Video_To_Img_Convert_Activity.this,
                    "Something may be Wrong...", Toast.LENGTH_LONG).show();
        } else {



            final Dialog dialog = new Dialog(Video_To_Img_Convert_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_fe_snapshot);
            // Not cancelable, so the timed dismiss below is the only thing that closes it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            // Fills the window, and with dimming cleared the player stays fully visible behind the
            // picture.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ImageView imgSnapShoot = (ImageView) dialog.findViewById(R.id.imgSnapshot);

            imgSnapShoot.setImageBitmap(bmFrame);

            dialog.show();

            VideoUtils.saveBitmap(Video_To_Img_Convert_Activity.this, bmFrame);

            Toast.makeText(Video_To_Img_Convert_Activity.this, "Captured Snapshot", Toast.LENGTH_LONG).show();

            // A local Handler on the main thread, separate from the activity's field, closes the
            // dialog 1000 ms after it is shown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    dialog.dismiss();

                }
            }, 1000);

        }

    }



}
