package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Listings of the audio and GIF files that the app made, and their durations.
 */
public class MediaUtils {

    /** The .aac files of the app folder, sorted. */
    public static ArrayList<String> getAudioFiles(String appName) {
        return FileUtils.list(new File(VideoUtils.baseDir + appName), ".aac");
    }

    /**
     * The GIFs as All_My_Gif_Creation_Activity's list shows them: the same scan of the app folder
     * (a ".gif" name, over 1024 bytes) in reverse.
     */
    public static ArrayList<String> getGifFiles(String appName) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "/" + appName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().contains(".gif") && file.length() > 1024) {
                    paths.add(file.getPath());
                }
            }
            Collections.reverse(paths);
        }
        return paths;
    }

    /** Milliseconds as mm:ss. */
    public static String formatDuration(long ms) {
        return VideoUtils.formatTime((int) ms);
    }
}
