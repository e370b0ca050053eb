package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program for the editing screens. Each call blocks until ffmpeg ends, overwrites
 * the output and answers whether ffmpeg succeeded.
 */
public class FfmpegRunner {
    /** The ffmpeg program: the system property "ffmpeg.path", by default the one on the PATH. */
    public static String program = System.getProperty("ffmpeg.path", "ffmpeg");

    /** The width x height region whose top left corner is at x, y. */
    public static boolean cropVideo(String in, int width, int height, int x, int y, String out) {
        return run("-i", in, "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y, out);
    }

    /** The part from startSec to endSec, in seconds. */
    public static boolean trim(String in, long startSec, long endSec, String out) {
        return run("-i", in, "-ss", String.valueOf(startSec), "-to", String.valueOf(endSec), out);
    }

    /** The video's picture with the audio file's sound, as long as the shorter of the two. */
    public static boolean addAudio(String video, String audio, String out) {
        return run("-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy",
                "-shortest", out);
    }

    /**
     * The picture through the video filter, such as setpts=0.5*PTS. The sound is left out, as a
     * filter that changes the timing would leave it out of step.
     */
    public static boolean applyVideoFilter(String in, String filter, String out) {
        return run("-i", in, "-filter:v", filter, "-an", out);
    }

    /** The video with no sound. */
    public static boolean muteVideo(String in, String out) {
        return run("-i", in, "-c", "copy", "-an", out);
    }

    /** The video at size "WIDTHxHEIGHT", such as "640x480". */
    public static boolean resizeVideo(String in, String size, String out) {
        return run("-i", in, "-s", size, out);
    }

    /** The video through a transpose filter, such as transpose=1. */
    public static boolean rotateVideo(String in, String filter, String out) {
        return run("-i", in, "-vf", filter, "-c:a", "copy", out);
    }

    /** The video's sound alone, as AAC. */
    public static boolean extractAudio(String in, String out) {
        return run("-i", in, "-vn", "-c:a", "aac", out);
    }

    /**
     * One image every that many seconds, into files named by outPattern, whose %d counts from 1.
     */
    public static boolean extractFrames(String in, String seconds, String outPattern) {
        return run("-i", in, "-vf", "fps=1/" + seconds, outPattern);
    }

    static boolean run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(program, "-y", "-nostdin", "-hide_banner",
                "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            byte[] buffer = new byte[4096];
            try (InputStream stream = process.getInputStream()) {
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    output.append(new String(buffer, 0, n));
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                Log.e("FfmpegRunner", command + " ended with " + exit + ": " + output);
            }
            return exit == 0;
        } catch (IOException e) {
            Log.e("FfmpegRunner", "cannot run " + program, e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
