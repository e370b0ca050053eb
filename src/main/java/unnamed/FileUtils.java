package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listings of what the app made. Screens index a listing again after a tap, so each comes back
 * sorted by path, the same for the same folder.
 */
public class FileUtils {

    /** The .mp4 files of the app folder. */
    public static ArrayList<String> getVideoPaths(String appName) {
        return list(new File(VideoUtils.baseDir + appName), ".mp4");
    }

    /** The .jpg files of the app folder's image folder. */
    public static ArrayList<String> getImagePaths(String appName) {
        return list(new File(VideoUtils.baseDir + appName + "/" + VideoUtils.imageFolder), ".jpg");
    }

    /** The files of dir whose name ends with suffix, sorted; empty when dir is missing. */
    static ArrayList<String> list(File dir, String suffix) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * The part of path between the last prefix and the suffix after it: "/x/Slowmotion/Fast_1.mp4"
     * with "Slowmotion/" and ".mp4" gives "Fast_1". A missing prefix starts at the beginning, a
     * missing suffix ends at the end.
     */
    public static String getFileName(String path, String prefix, String suffix) {
        int at = path.lastIndexOf(prefix);
        int start = at < 0 ? 0 : at + prefix.length();
        int end = path.lastIndexOf(suffix);
        return path.substring(start, end < start ? path.length() : end);
    }
}
