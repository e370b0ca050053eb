package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.gardato.Slowmotion.Activity.Video_Trimming_Activity;
import com.gardato.Slowmotion.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Where the app keeps what it makes, and the small jobs around it. The app folder is
 * baseDir + app_name; images go into its imageFolder sub-folder.
 */
public class VideoUtils {
    /** The external storage folder, with a trailing "/". */
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /** The sub-folder of the app folder that holds images. */
    public static String imageFolder = "Images";

    /** The crop rectangle in the video's pixels, set by CropImgView.saveCropArea. */
    public static int cropX, cropY, cropWidth, cropHeight;

    /** Milliseconds as mm:ss. */
    public static String formatTime(int ms) {
        return Video_Trimming_Activity.formatTime(ms, true);
    }

    /**
     * The file path of a picked media Uri: a content Uri's DATA column through its provider, a
     * file Uri's own path.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the bitmap as Image_<timestamp>.jpg into the image folder, where the image list reads,
     * and hands it to the media scanner. Returns the file's path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(baseDir + context.getString(R.string.app_name) + "/" + imageFolder);
        dir.mkdirs();
        String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
        File file = new File(dir, "Image_" + timestamp + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        return file.getPath();
    }
}
