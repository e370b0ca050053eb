/*
 * Checks the media helpers: folder listings that filter, sort and skip small GIFs, cutting names
 * from paths, formatting durations, resolving file and content URIs to paths, saving a bitmap, and
 * a popup menu whose tap reaches a listener set after it is shown. Files are written into the base
 * class's appFolder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gardato.Slowmotion.AppTestBase;
import com.gardato.Slowmotion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class HelpersTest extends AppTestBase {

    /**
     * Creates the folder first, then writes a file of zeros of the given size.
     */
    private static void write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void listingsFilterSortAndSurviveAMissingFolder() throws Exception {
        // Before anything is written, each listing comes back empty instead of failing.
        assertTrue(FileUtils.getVideoPaths("Slowmotion").isEmpty());
        assertTrue(FileUtils.getImagePaths("Slowmotion").isEmpty());
        assertTrue(MediaUtils.getAudioFiles("Slowmotion").isEmpty());
        assertTrue(MediaUtils.getGifFiles("Slowmotion").isEmpty());

        for (String name : new String[]{"Slow_2.mp4", "Fast_1.mp4", "Fast_3.mp4.part", "Audio_2.aac", "Audio_1.aac",
                "Gif_1.gif", "Gif_2.gif"}) {
            write(appFolder, name, 2048);
        }
        write(appFolder, "Gif_small.gif", 1024);
        write(new File(appFolder, "Images"), "Image_b.jpg", 10);
        write(new File(appFolder, "Images"), "Image_a.jpg", 10);
        write(appFolder, "Stray.jpg", 10);
        String dir = appFolder.getPath() + "/";
        // Only names ending in .mp4 are listed, so Fast_3.mp4.part is left out. The list is sorted
        // by name, so Fast_1 comes before Slow_2.
        assertEquals(Arrays.asList(dir + "Fast_1.mp4", dir + "Slow_2.mp4"), FileUtils.getVideoPaths("Slowmotion"));
        // Images are listed only from the Images subfolder, so Stray.jpg in the top folder does
        // not appear.
        assertEquals(Arrays.asList(dir + "Images/Image_a.jpg", dir + "Images/Image_b.jpg"), FileUtils.getImagePaths("Slowmotion"));
        assertEquals(Arrays.asList(dir + "Audio_1.aac", dir + "Audio_2.aac"), MediaUtils.getAudioFiles("Slowmotion"));
        ArrayList<String> gifs = MediaUtils.getGifFiles("Slowmotion");
        assertEquals(2, gifs.size());
        // The 1024-byte GIF is left out while the 2048-byte ones are kept.
        assertFalse(gifs.contains(dir + "Gif_small.gif"));
        // A second call gives an equal list in the same order.
        assertEquals(gifs, MediaUtils.getGifFiles("Slowmotion"));
    }

    @Test
    public void nameIsThePartBetweenPrefixAndSuffix() {
        assertEquals("Fast_1", FileUtils.getFileName("/sdcard/Slowmotion/Fast_1.mp4", "Slowmotion/", ".mp4"));
        assertEquals("Image_1", FileUtils.getFileName("/sdcard/Slowmotion/Images/Image_1.jpg", "Images/", ".jpg"));
        // When the prefix is not found, the name starts at the beginning of the path.
        assertEquals("/sdcard/x", FileUtils.getFileName("/sdcard/x.aac", "Slowmotion/", ".aac"));
        // When the suffix does not match, everything after the prefix is kept.
        assertEquals("Gif_1.gif", FileUtils.getFileName("/sdcard/Slowmotion/Gif_1.gif", "Slowmotion/", ".mp4"));
    }

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // 125400 ms is 125 s, which is 2 min 5 s. Leftover milliseconds are dropped, so 999 gives
        // "00:00". Minutes do not roll into hours, so one hour shows as "60:00".
        assertEquals("02:05", VideoUtils.formatTime(125400));
        assertEquals("00:00", VideoUtils.formatTime(999));
        assertEquals("60:00", MediaUtils.formatDuration(3600000L));
    }

    @Test
    public void realPathOfFileAndContentUris() {
        assertEquals("/sdcard/a.aac", VideoUtils.getRealPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/a.aac"))));
        // The content URI is resolved through a media-store row that holds only the file path.
        mediaStore(new Object[]{"/storage/Music/song.mp3"});
        Uri picked = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7");
        assertEquals("/storage/Music/song.mp3", VideoUtils.getRealPath(RuntimeEnvironment.getApplication(), picked));
    }

    @Test
    public void savedBitmapIsListedAsAnImage() {
        // The saved bitmap ends up where getImagePaths looks, as the only image there, and the
        // file is not empty.
        String path = VideoUtils.saveBitmap(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList(path), FileUtils.getImagePaths("Slowmotion"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void popupTapReachesTheListenerSetAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        ActionPopup menu = new ActionPopup(activity.getApplicationContext(), LinearLayout.VERTICAL);
        ActionItem delete = new ActionItem(2, "Delete", R.drawable.fe_delete);
        menu.addItems(delete, new ActionItem(1, "Share", R.drawable.fe_share));
        menu.show(anchor);
        final ActionItem[] tapped = new ActionItem[1];
        // The listener is assigned only after show(), so a tap has to use the listener set at tap
        // time.
        menu.listener = new ActionPopup.Listener() {
            @Override
            public void onActionSelected(ActionItem item) {
                tapped[0] = item;
            }
        };
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        // The item is found by its "Delete" content description, and a click on its parent row
        // stands for a tap on the item. After the tap the popup must be closed.
        popup.getContentView().findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) found.get(0).getParent()).performClick();
        assertEquals(delete, tapped[0]);
        assertFalse(popup.isShowing());
    }
}
