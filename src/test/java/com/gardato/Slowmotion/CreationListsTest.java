/*
 * Seeds the app folder with files, launches one list screen and checks its rows, then works a
 * row's open or show, share and delete, checking the started intent, the shown dialog and the
 * folder afterwards. file writes 2048 zero bytes, which is enough for the name-based video and
 * audio lists and for the GIF list's size check, while picture makes real one-frame images whose
 * widths tell which file a dialog shows. row and rows read a RecyclerView, pick drives the row's
 * popup menu, confirm accepts the delete prompt, and shared unwraps the chooser intent. The audio
 * screen uses a ListView, so its test builds rows through the adapter instead.
 */
package com.gardato.Slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The four lists of what the app made: rows, open, share and delete of the tapped row's file.
 */
public class CreationListsTest extends AppTestBase {

    /**
     * 2048 bytes of zeros are not readable as media; they pass getGifFiles' over-1024-bytes check,
     * and FileUtils.list matches files by name ending alone.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /** A one-frame picture of that width, 48 high, in the format that the name's ending asks for. */
    private static File picture(File dir, String name, int width) {
        // The width is read back later through shownWidth, e.g. 64 for Image_2.jpg against 32 for
        // Image_1.jpg.
        return clip(dir, name, "-vf", "scale=" + width + ":48", "-frames:v", "1", "-an");
    }

    private static View row(Activity screen, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so call
        // this after launch or rows has let the list bind.
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity screen, int listId) {
        // Idling first lets adapter changes posted after a delete land before counting.
        idle();
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the row's option area, then the popup's item with that title. */
    private static void pick(View row, String title) {
        row.findViewById(R.id.option).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        // The flag matches content descriptions only, case-insensitively by substring, so popup
        // items must carry the title there; the click goes to the matched view's parent, and
        // get(0) throws when nothing matched.
        popup.getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Uri shared(Activity screen, String type) {
        // getNextStartedActivity takes the intent off the recorded queue, so each call reads the
        // next started activity; the chooser must wrap an ACTION_SEND-style intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static int shownWidth() {
        // Reads the picture in the latest dialog's R.id.image; because each seeded picture has its
        // own width, the width tells which file was shown.
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        return image.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void videosOpenShareAndDeleteTheTappedRow() throws Exception {
        // FileUtils.list sorts by path, so "Crop_1.mp4" comes before "Fast_2.mp4" and position 1
        // is the second file.
        File first = file(appFolder, "Crop_1.mp4");
        File second = file(appFolder, "Fast_2.mp4");
        MyVideoCreationActivity screen = launch(MyVideoCreationActivity.class, null);
        assertEquals(2, rows(screen, R.id.lstfavouriteVideo));
        View row = row(screen, R.id.lstfavouriteVideo, 1);
        // The label is the name without folder or ".mp4", as FileUtils.getFileName cuts
        // "…/Fast_2.mp4" to "Fast_2".
        assertEquals("Fast_2", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals(Uri.fromFile(second), open.getData());

        pick(row, "Share");
        assertEquals(Uri.fromFile(second), shared(screen, "*/*"));

        // Deleting row 1 must remove only that file: the first stays and the list shrinks from 2
        // rows to 1.
        pick(row, "Delete");
        confirm();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, rows(screen, R.id.lstfavouriteVideo));
    }

    @Test
    public void imagesShowShareAndDeleteTheTappedRow() throws Exception {
        File images = new File(appFolder, "Images");
        File first = picture(images, "Image_1.jpg", 32);
        File second = picture(images, "Image_2.jpg", 64);
        // A video sits in the app folder itself, not in Images, so it must not add a row to the
        // image list.
        file(appFolder, "Crop_1.mp4");
        MyImageCreationActivity screen = launch(MyImageCreationActivity.class, null);
        assertEquals(2, rows(screen, R.id.recyclerview_img));

        // The tap goes to the row's image view, not the row; the shown width of 64 proves position
        // 1 is Image_2.jpg.
        row(screen, R.id.recyclerview_img, 1).findViewById(R.id.ImageView).performClick();
        assertEquals(64, shownWidth());

        pick(row(screen, R.id.recyclerview_img, 1), "Share");
        assertEquals(Uri.fromFile(second), shared(screen, "image/*"));

        pick(row(screen, R.id.recyclerview_img, 1), "Delete");
        confirm();
        assertFalse(second.exists());
        assertEquals(1, rows(screen, R.id.recyclerview_img));
        // One image is still left here, so the empty-list toast must not have appeared yet.
        assertNotEquals("No Image Found..", ShadowToast.getTextOfLatestToast());

        // The last image goes: the toast tells so, though a video is still there.
        pick(row(screen, R.id.recyclerview_img, 0), "Delete");
        // Now the Images folder is empty while Crop_1.mp4 remains in the app folder.
        confirm();
        assertFalse(first.exists());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioPlaysSharesAndDeletesTheTappedRow() throws Exception {
        File first = file(appFolder, "Audio_1.aac");
        File second = file(appFolder, "Audio_2.aac");
        File third = file(appFolder, "Audio_3.aac");
        All_My_Audio_Creation_Activity screen = launch(All_My_Audio_Creation_Activity.class, null);
        // The audio list is a ListView sharing the id lstfavouriteVideo, so its rows come from the
        // adapter rather than a view holder.
        ListView list = (ListView) screen.findViewById(R.id.lstfavouriteVideo);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row outside the list's layout; the
        // share and delete buttons tapped below are that row's, bound to position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Audio_2", ((TextView) row.findViewById(R.id.textView1)).getText().toString());

        // Sorted names put Audio_2.aac at position 1, so the play intent must point at the second
        // file.
        list.performItemClick(row, 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(Uri.fromFile(second), play.getData());

        row.findViewById(R.id.btnShare).performClick();
        assertEquals(Uri.fromFile(second), shared(screen, "audio/*"));

        row.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertFalse(second.exists());
        assertEquals(2, list.getAdapter().getCount());

        // The long-click listener is called directly with a null view and position 0, which after
        // the earlier delete is Audio_1.aac; the confirmed delete must leave Audio_3.aac alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertFalse(first.exists());
        assertTrue(third.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void gifsShowShareAndDeleteTheTappedRow() throws Exception {
        // Gif_n is 32n wide; Gif_4 is too small to list.
        for (int n = 1; n <= 3; n++) {
            picture(appFolder, "Gif_" + n + ".gif", 32 * n);
        }
        // Gif_4.gif is 0 bytes, below getGifFiles' over-1024-bytes check, so only three rows
        // appear.
        new FileOutputStream(new File(appFolder, "Gif_4.gif")).close();
        All_My_Gif_Creation_Activity screen = launch(All_My_Gif_Creation_Activity.class, null);
        assertEquals(3, rows(screen, R.id.lstfavouriteVideo));
        // The rows' order is the folder's. The first row's file goes from the folder behind the
        // list's back; the last row still stands for its own file.
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) row(screen, R.id.lstfavouriteVideo, i).findViewById(R.id.txtName)).getText().toString();
        }
        // After this removal a fresh scan would find only two listed GIFs, so the share and delete
        // checks below pass only if row 2 still names its own file.
        assertTrue(new File(appFolder, names[0] + ".gif").delete());
        File last = new File(appFolder, names[2] + ".gif");
        View row = row(screen, R.id.lstfavouriteVideo, 2);

        row.findViewById(R.id.ImageView).performClick();
        // If the last row is "Gif_3", substring(4) is "3" and the expected width is 32 × 3 = 96.
        assertEquals(32 * Integer.parseInt(names[2].substring(4)), shownWidth());

        pick(row, "Share");
        assertEquals(Uri.fromFile(last), shared(screen, "image/gif"));

        pick(row, "Delete");
        confirm();
        assertFalse(last.exists());
        assertTrue(new File(appFolder, names[1] + ".gif").exists());
        // The folder now holds names[1] and the empty Gif_4.gif, and only names[1] passes the size
        // check, hence one row.
        assertEquals(1, rows(screen, R.id.lstfavouriteVideo));
    }

    @Test
    public void emptyListsShowTheirPlaceholder() {
        Class<?>[] lists = {MyVideoCreationActivity.class, MyImageCreationActivity.class,
                All_My_Audio_Creation_Activity.class, All_My_Gif_Creation_Activity.class};
        for (Class<?> list : lists) {
            // The app folder is empty in every round, so each screen must show its R.id.linNoVideo
            // placeholder; the simple name in the message tells which screen failed.
            Activity screen = launch(list.asSubclass(Activity.class), null);
            assertEquals(list.getSimpleName(), View.VISIBLE, screen.findViewById(R.id.linNoVideo).getVisibility());
        }
    }
}
