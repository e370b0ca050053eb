/*
 * Runs the editing screens on a real 4 s, 160x120, 10 fps clip with AAC audio that ffmpeg writes
 * into an "in" folder under storage before each test. Most tests check a radio button, tap the
 * action button R.id.btnMute, wait for the screen's task, then find the single output by name
 * prefix and check it with ffprobe. Others check the outputs that feed the lists through FileUtils
 * and MediaUtils, refusals shown as toasts, and the play/pause tick loop found by reflection in
 * the main message queue. The crop and trim tests use drag gestures, with Robolectric shadows
 * supplying video frames and media durations.
 */
package com.gardato.Slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardato.Slowmotion.Activity.Audio_Plus_Video_Activity;
import com.gardato.Slowmotion.Activity.Video_Cropping_Activity;
import com.gardato.Slowmotion.Activity.Video_Fast_Motion_Activity;
import com.gardato.Slowmotion.Activity.Video_Mutting_Activity;
import com.gardato.Slowmotion.Activity.Video_Resize_Activity;
import com.gardato.Slowmotion.Activity.Video_Rotation_Activity;
import com.gardato.Slowmotion.Activity.Video_Slow_Motion_Activity;
import com.gardato.Slowmotion.Activity.Video_To_Audio_convert_Activity;
import com.gardato.Slowmotion.Activity.Video_To_Gif_Convert_Activity;
import com.gardato.Slowmotion.Activity.Video_To_ImageSeriesActivity;
import com.gardato.Slowmotion.Activity.Video_To_Img_Convert_Activity;
import com.gardato.Slowmotion.Activity.Video_Trimming_Activity;
import com.gardato.Slowmotion.img_cropper.CropImgView;
import com.gardato.Slowmotion.view.TrimVideoImgview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MediaUtils;
import unnamed.VideoUtils;

/**
 * Each editing screen, launched with a 4 s 160x120 clip under "key", writes its edit into the app
 * folder on its button.
 */
public class EditingScreensTest extends AppTestBase {
    /**
     * Lives in "in", outside the app folder, so made() counts outputs only; AppTestBase never
     * deletes "in", and ffmpeg's -y overwrites the clip each time.
     */
    private File input;

    @Before
    public void makeClip() {
        // AAC audio gives the mute, audio and mix tests a sound stream to remove, extract or
        // replace.
        input = clip(new File(VideoUtils.baseDir, "in"), "clip.mp4", "-c:a", "aac");
    }

    /** Checks the radio button (if any), taps the screen's button and waits for its task. */
    private File edit(Activity screen, int radio, String prefix) throws InterruptedException {
        // 0 stands for a screen without factor or size choices, leaving the radio buttons as the
        // layout set them.
        if (radio != 0) {
            ((RadioButton) screen.findViewById(radio)).setChecked(true);
        }
        // Each editing screen here uses R.id.btnMute as its action button; waitForTask needs the
        // "Loading..." dialog that the tap opens.
        screen.findViewById(R.id.btnMute).performClick();
        waitForTask();
        File[] made = made(appFolder, prefix);
        // Exactly one file with the prefix must appear, which also catches a screen that writes
        // twice.
        assertEquals(1, made.length);
        return made[0];
    }

    @Test
    public void fastAndSlowChangeTheDurationByTheCheckedFactor() throws Exception {
        assertEquals(1.0, duration(edit(launch(Video_Fast_Motion_Activity.class, input.getPath()), R.id.rb3x, "Fast_")), 0.3);
        assertEquals(12.0, duration(edit(launch(Video_Slow_Motion_Activity.class, input.getPath()), R.id.rb2x, "Slow_")), 0.5);
        // Read after both edits, so this "Done" toast comes from the slow-motion screen, the later
        // one.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteLeavesNoAudio() throws Exception {
        Map<String, String> out = probe(edit(launch(Video_Mutting_Activity.class, input.getPath()), 0, "Mute_"));
        // codec_type holds the first stream's type and the "audio" key appears only for an audio
        // stream, so this pair means video without sound.
        assertEquals("video", out.get("codec_type"));
        assertNull(out.get("audio"));
    }

    @Test
    public void resizeWritesTheCheckedSize() throws Exception {
        Map<String, String> out = probe(edit(launch(Video_Resize_Activity.class, input.getPath()), R.id.rb640, "Compress_"));
        // 640x480 keeps the input's 4:3 ratio of 160x120.
        assertEquals("640", out.get("width"));
        assertEquals("480", out.get("height"));
    }

    @Test
    public void rotateBy270SwapsWidthAndHeight() throws Exception {
        Map<String, String> out = probe(edit(launch(Video_Rotation_Activity.class, input.getPath()), R.id.rb270, "Rotate_"));
        // ffprobe reports the stored frame size, so this swap of 160x120 to 120x160 shows the
        // pixels were turned, not just tagged with a rotation.
        assertEquals("120", out.get("width"));
        assertEquals("160", out.get("height"));
    }

    @Test
    public void gifAndAudioLandWhereTheirListsRead() throws Exception {
        File gif = edit(launch(Video_To_Gif_Convert_Activity.class, input.getPath()), 0, "Gif_");
        assertEquals("gif", probe(gif).get("codec_name"));
        // The GIF must be found by getGifFiles, which reads Environment's storage folder and needs
        // over 1024 bytes; the audio must end in ".aac" for getAudioFiles.
        assertTrue(MediaUtils.getGifFiles("Slowmotion").contains(gif.getPath()));

        File audio = edit(launch(Video_To_Audio_convert_Activity.class, input.getPath()), 0, "Audio_");
        Map<String, String> out = probe(audio);
        assertEquals("aac", out.get("codec_name"));
        assertEquals("audio", out.get("codec_type"));
        assertTrue(MediaUtils.getAudioFiles("Slowmotion").contains(audio.getPath()));
    }

    @Test
    public void mixNeedsAPickThenPutsThePickedAudioOnTheVideo() throws Exception {
        Audio_Plus_Video_Activity screen = launch(Audio_Plus_Video_Activity.class, input.getPath());
        screen.findViewById(R.id.btnMute).performClick();
        // A tap before any pick must refuse with a toast and write no Mix_ file.
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());
        assertEquals(0, made(appFolder, "Mix_").length);

        File tone = new File(VideoUtils.baseDir, "in/tone.m4a");
        // "-vn" drops the test pattern and "-t 2" cuts to 2 s, giving an audio-only m4a.
        clip(tone.getParentFile(), "tone.m4a", "-vn", "-t", "2");
        screen.findViewById(R.id.btnAddAudio).performClick();
        // The screen must ask with startActivityForResult; receiveResult hands RESULT_OK and the
        // tone's file Uri back to the screen's onActivityResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));

        Map<String, String> out = probe(edit(screen, 0, "Mix_"));
        assertEquals("video", out.get("codec_type"));
        assertEquals("yes", out.get("audio"));
        // As long as the 2 s pick, not the 4 s video's own sound.
        assertEquals(2.0, Double.parseDouble(out.get("duration")), 0.3);
    }

    @Test
    public void oneFrameIsSavedWhereTheImageListReads() {
        Video_To_Img_Convert_Activity screen = launch(Video_To_Img_Convert_Activity.class, input.getPath());
        screen.findViewById(R.id.btnMute).performClick();
        // No frame is registered yet, so the shadow retriever has nothing to give, and the screen
        // must report failure and save nothing.
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FileUtils.getImagePaths("Slowmotion").size());

        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The frame is registered at 0 ms for the clip's path; the second tap then saves one image
        // into the folder FileUtils.getImagePaths reads.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(input.getPath()), 0, frame);
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FileUtils.getImagePaths("Slowmotion").size());
        // ffprobe names the JPEG codec "mjpeg", which confirms the saved file really is JPEG.
        assertEquals("mjpeg", probe(new File(FileUtils.getImagePaths("Slowmotion").get(0))).get("codec_name"));
    }

    @Test
    public void imageSeriesWritesOneImagePerIntervalAndNeedsSeconds() throws Exception {
        Video_To_ImageSeriesActivity screen = launch(Video_To_ImageSeriesActivity.class, input.getPath());
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the empty seconds field stopped the task from starting.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.edtSecond)).setText("2");
        screen.findViewById(R.id.btnMute).performClick();
        waitForTask();
        int images = FileUtils.getImagePaths("Slowmotion").size();
        // 4 s every 2 s gives two intervals; a third image is allowed for a frame taken at the
        // clip's end.
        assertTrue("2 or 3 images of a 4 s clip, not " + images, images == 2 || images == 3);
    }

    /** How many messages in the main queue will run r. */
    private static int queued(Runnable r) throws Exception {
        // Walks the main queue's private linked list of pending messages; messages made by
        // Handler.post or postDelayed carry the Runnable as their callback, which is what the
        // count matches.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            count += m.getCallback() == r ? 1 : 0;
        }
        return count;
    }

    @Test
    public void playPausePlayKeepsOneTickLoopThatEndsWithTheScreen() throws Exception {
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // Gives each screen's MediaMetadataRetriever a frame at 1000 ms of the clip.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(input.getPath()), 1000, frame);
        for (Class<?> screen : StartTest.SCREENS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key", input.getPath());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
            Runnable tick = null;
            // Walks up from the screen's class until a class declares a Runnable field; within one
            // class the last such field found is the one kept.
            for (Class<?> c = screen; tick == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == Runnable.class) {
                        field.setAccessible(true);
                        tick = (Runnable) field.get(controller.get());
                    }
                }
            }
            View play = controller.get().findViewById(R.id.btnvideoPlay);
            // Play, pause, play: exactly one queued tick afterwards means resuming did not stack a
            // second loop on the first.
            play.performClick();
            play.performClick();
            play.performClick();
            assertEquals(screen.getSimpleName(), 1, queued(tick));
            // After destroy no tick may stay queued, so the loop cannot outlive its screen.
            controller.pause().stop().destroy();
            assertEquals(screen.getSimpleName(), 0, queued(tick));
        }
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Down, a midpoint move, the end move and up, 50 ms apart, in the view's own coordinates
        // as dispatchTouchEvent takes them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void cropWritesTheDraggedRegion() throws Exception {
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(input.getPath()), 1000, frame);
        Video_Cropping_Activity screen = launch(Video_Cropping_Activity.class, input.getPath());
        CropImgView cropView = (CropImgView) screen.findViewById(R.id.ivSet);
        // The image matrix maps picture pixels to view pixels, so the drags below can be written
        // in the frame's 160x120 pixels.
        Matrix toView = cropView.getImageMatrix();
        // Picture points to view points: the top left corner to (40, 30), then the box 20 left, 10 up.
        float[] p = {0, 0, 40, 30, 100, 75, 80, 65};
        // mapPoints converts all four pairs in place.
        toView.mapPoints(p);
        // Moving the corner from (0, 0) to (40, 30) leaves a 120x90 box from (40, 30) to (160,
        // 120); moving it by (-20, -10) then places it at (20, 20) to (140, 110).
        drag(cropView, p[0], p[1], p[2], p[3]);
        drag(cropView, p[4], p[5], p[6], p[7]);

        Map<String, String> out = probe(edit(screen, 0, "Crop_"));
        // The tolerances of 1 and 2 pixels absorb rounding between view and picture coordinates;
        // the output's size must equal the stored crop size exactly.
        assertEquals(20, VideoUtils.cropX, 1);
        assertEquals(20, VideoUtils.cropY, 1);
        assertEquals(120, VideoUtils.cropWidth, 2);
        assertEquals(90, VideoUtils.cropHeight, 2);
        assertEquals(String.valueOf(VideoUtils.cropWidth), out.get("width"));
        assertEquals(String.valueOf(VideoUtils.cropHeight), out.get("height"));
    }

    @Test
    public void cutWritesTheRangeBetweenTheThumbs() throws Exception {
        Video_Trimming_Activity screen = launch(Video_Trimming_Activity.class, input.getPath());
        // The 4000 ms duration with no preparation delay must be registered before prepare so the
        // shadow player reports it; the VideoView's prepared listener is then called by hand with
        // that player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(input.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(input.getPath());
        player.prepare();
        shadowOf((android.widget.VideoView) screen.findViewById(R.id.vvVideoView)).getOnPreparedListener().onPrepared(player);
        TextView start = (TextView) screen.findViewById(R.id.tvminduration);
        TextView end = (TextView) screen.findViewById(R.id.tvmaxduration);
        // 4000 ms formats as "00:04", so the screen read the duration from the player it was
        // handed.
        assertEquals("00:04", end.getText().toString());

        TrimVideoImgview bar = (TrimVideoImgview) screen.findViewById(R.id.seek_bar);
        // timeToX gives the bar's x for a time; the start thumb goes from 0 to 1000 ms and the end
        // thumb from 4000 to 3000 ms.
        drag(bar, bar.timeToX(0), 10, bar.timeToX(1000), 10);
        drag(bar, bar.timeToX(4000), 10, bar.timeToX(3000), 10);
        assertEquals("00:01", start.getText().toString());
        assertEquals("00:03", end.getText().toString());

        // Playing and pausing shows the position apart from the range's labels.
        screen.findViewById(R.id.btnvideoPlay).performClick();
        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertEquals("00:01", start.getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.txtDuration)).getText().toString().isEmpty());

        // The range from 1 s to 3 s gives a Trim_ file of about 3 − 1 = 2 s.
        assertEquals(2.0, duration(edit(screen, 0, "Trim_")), 0.3);
    }
}
