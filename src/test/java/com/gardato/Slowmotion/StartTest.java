/*
 * Checks the app's navigation in Robolectric: each home button starts its own screen, each of the
 * 12 category grid items leads through the video list to the matching editing screen with the
 * tapped video's path, and the video list asks for storage access or shows its placeholder. The
 * videoList helper builds the list screen for one grid slot, with its media rows and, optionally,
 * the read-storage grant set up first. Each started intent is read with getNextStartedActivity,
 * which takes it off the queue, so every step sees only the intent from its own tap.
 */
package com.gardato.Slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    /**
     * Index i is the screen that grid item i must open, so the order has to match the grid's: 12
     * entries for the 12 cells, with index 2 the slow-motion screen shown as "Slow Video".
     */
    static final Class<?>[] SCREENS = {Video_Cropping_Activity.class, Video_Trimming_Activity.class,
            Video_Slow_Motion_Activity.class, Video_Fast_Motion_Activity.class, Video_To_Gif_Convert_Activity.class,
            Video_Mutting_Activity.class, Video_Resize_Activity.class, Video_To_Audio_convert_Activity.class,
            Audio_Plus_Video_Activity.class, Video_To_Img_Convert_Activity.class, Video_To_ImageSeriesActivity.class,
            Video_Rotation_Activity.class};

    /**
     * Rows go to mediaStore before the activity is built, and the grant is given before setup(),
     * because setup() runs create, start and resume, and the activity may look at the permission
     * and load its list during them.
     */
    private All_Get_Video_Activity videoList(int position, boolean granted, Object[]... rows) {
        mediaStore(rows);
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The "position" extra names the grid slot, and the list later opens SCREENS[position] for
        // the tapped row.
        Intent intent = new Intent(app, All_Get_Video_Activity.class).putExtra("position", position);
        All_Get_Video_Activity activity = Robolectric.buildActivity(All_Get_Video_Activity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Main_Activity home = launch(Main_Activity.class, null);
        int[] buttons = {R.id.btnStart, R.id.btnMyVideos, R.id.btnMyImages, R.id.btnMyAudio, R.id.btnMyGifs};
        Class<?>[] screens = {All_Category_Activity.class, MyVideoCreationActivity.class, MyImageCreationActivity.class,
                All_My_Audio_Creation_Activity.class, All_My_Gif_Creation_Activity.class};
        // Buttons and screens are parallel arrays, so button i must start screens[i].
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachGridItemOpensItsScreenForTheTappedVideo() {
        All_Category_Activity grid = launch(All_Category_Activity.class, null);
        GridView gridView = (GridView) grid.findViewById(R.id.gridEditItem);
        assertEquals(12, gridView.getAdapter().getCount());
        // Gets the cell straight from the adapter, so the label can be checked without laying out
        // the grid.
        View cell = gridView.getAdapter().getView(2, null, gridView);
        assertEquals("Slow Video", ((TextView) cell.findViewById(R.id.list_text)).getText().toString());
        for (int i = 0; i < SCREENS.length; i++) {
            gridView.performItemClick(null, i, i);
            Intent toList = shadowOf(grid).getNextStartedActivity();
            assertEquals(All_Get_Video_Activity.class.getName(), toList.getComponent().getClassName());
            // The default of -1 makes a missing extra fail against any index i.
            int position = toList.getIntExtra("position", -1);
            assertEquals(i, position);

            // Each slot gets a new list with two rows. The second row is tapped so the test can
            // tell the chosen row from the first one.
            All_Get_Video_Activity list = videoList(position, true,
                    new Object[]{1, "/sdcard/a.mp4", "a", 4000, 100},
                    new Object[]{2, "/sdcard/b.mp4", "b", 5000, 200});
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.ListView);
            assertEquals(2, rows.getAdapter().getItemCount());
            // This is null unless a holder is bound at that position, so the list must already be
            // laid out by this point.
            View second = rows.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("b", ((TextView) second.findViewById(R.id.name)).getText().toString());
            second.performClick();
            Intent toScreen = shadowOf(list).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), toScreen.getComponent().getClassName());
            // The "key" extra has to carry b's path, which shows it follows the tapped row and not
            // the first one.
            assertEquals("/sdcard/b.mp4", toScreen.getStringExtra("key"));
        }
    }

    @Test
    public void videoListAsksForStorageThenLoadsOnGrant() {
        // Without the grant, the activity requests READ_EXTERNAL_STORAGE and leaves the list
        // without an adapter.
        All_Get_Video_Activity list = videoList(0, false, new Object[]{1, "/sdcard/a.mp4", "a", 4000, 100});
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.ListView);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(rows.getAdapter());

        // An interrupted request, then a refusal that the system would no longer ask about: no new
        // request, and the placeholder shows.
        Object asked = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(5, new String[0], new int[0]);
        list.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The same record object means no new permission request was made after the refusal.
        assertSame(asked, shadowOf(list).getLastRequestedPermission());
        assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());

        // The shadow grant has to come before the callback, because a GRANTED result alone does
        // not give the permission; the list then loads its one row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(rows.getAdapter());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void videoListShowsPlaceholderWithoutVideos() {
        // No rows are passed, so the media query finds no videos: the placeholder shows and the
        // list is GONE.
        All_Get_Video_Activity list = videoList(0, true);
        assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ListView).getVisibility());
    }
}
