/*
 * Gives each Robolectric test an emptied "Slowmotion" folder under the shadowed storage, removed
 * again after the test, plus helpers that subclasses build their checks from. clip makes real
 * media with the ffmpeg command-line tool, and probe and duration read it back with ffprobe. Both
 * go through run, which fails the test when the tool exits non-zero. launch starts a screen with a
 * path under the "key" extra and drains the main looper, and waitForTask polls the latest dialog
 * until it closes. mediaStore fills a static row list that a content provider registered under the
 * MediaStore authority answers every query with, so rows must be set before a screen queries.
 */
package com.gardato.Slowmotion;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VideoUtils;

/**
 * Runs each test on a device whose external storage is VideoUtils.baseDir (a static, set once
 * for the whole run, while Robolectric makes a new folder for each test), with an empty app folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected File appFolder;

    /** The host's MediaStore: each query answers these rows, in the query's columns. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static, so it outlives a test: only mediaStore clears it, and a later test that never
         * calls mediaStore still sees the earlier rows.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor takes the caller's projection as its columns, so each row must hold one
            // value per projected column in that order, or addRow throws; selection, args and
            // order are ignored, so every query gets all rows in the order given.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The remaining members are the abstract methods ContentProvider requires; onCreate
         * returns true so the provider counts as started, and nothing but query gives data back.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clearing before adding makes a second call replace the rows instead of appending;
     * registering under MediaStore.AUTHORITY routes content-resolver queries for media Uris to
     * MediaStoreRows.
     */
    protected static void mediaStore(Object[]... rows) {
        MediaStoreRows.rows.clear();
        MediaStoreRows.rows.addAll(Arrays.asList(rows));
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    @Before
    public void pointStorageAtBaseDir() {
        // baseDir was fixed once when VideoUtils loaded; shadowing the storage directory to it
        // keeps Environment.getExternalStorageDirectory(), read by MediaUtils.getGifFiles, and
        // baseDir, read by FileUtils, naming the same folder.
        File storage = new File(VideoUtils.baseDir);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        appFolder = new File(storage, "Slowmotion");
        // Deleting first clears anything a failed earlier run left behind; the assert then needs
        // the storage folder to exist or be creatable.
        delete(appFolder);
        assertTrue(storage.isDirectory() || storage.mkdirs());
    }

    @After
    public void removeAppFolder() {
        delete(appFolder);
    }

    /**
     * Depth-first: children go before their folder, because File.delete cannot remove a non-empty
     * folder; listFiles gives null for a plain or missing file, so the loop runs zero times, and a
     * missing path is no error.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    /** Makes a 4 s clip, 160x120 at 10 fps with a tone (unless "-an" is among the extra options). */
    protected static File clip(File dir, String name, String... extra) {
        // Two lavfi inputs, a test pattern and a 440 Hz sine; extra options are placed after the
        // shared ones and just before the output path, so they can pick codecs or drop streams
        // ("-an", "-vn"), and ffmpeg picks the container from the name's ending.
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-pix_fmt", "yuv420p"));
        command.addAll(Arrays.asList(extra));
        command.add(out.getPath());
        run(command);
        assertTrue(out.length() > 0);
        return out;
    }

    /** ffprobe's stream and format entries of a file, such as "width", "codec_type", "duration". */
    protected static Map<String, String> probe(File file) {
        Map<String, String> entries = new HashMap<>();
        for (String line : run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height:format=duration,nb_streams",
                "-of", "default=nw=1", file.getPath()))) {
            // Lines come as key=value; the limit of 2 keeps any later "=" inside the value.
            String[] pair = line.split("=", 2);
            // The first stream's entries win; the audio stream's codec_type is kept as "audio".
            if (pair.length == 2 && !entries.containsKey(pair[0])) {
                entries.put(pair[0], pair[1]);
            }
            if (line.equals("codec_type=audio")) {
                entries.put("audio", "yes");
            }
        }
        return entries;
    }

    protected static double duration(File file) {
        // Seconds as ffprobe prints the format duration, e.g. "4.000000" gives 4.0; a file without
        // a format duration makes parseDouble throw.
        return Double.parseDouble(probe(file).get("duration"));
    }

    private static List<String> run(List<String> command) {
        List<String> lines = new ArrayList<>();
        try {
            // Error output is merged into the lines, so a failure message carries the tool's own
            // complaint; reading to the end before waitFor keeps the process from blocking on a
            // full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            }
            if (process.waitFor() != 0) {
                // fail throws an AssertionError, which the catch below does not take since it is
                // no Exception; only I/O and interrupt problems get wrapped.
                fail(command + ": " + lines);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return lines;
    }

    /**
     * A null path starts the screen with no "key" extra; setup takes it through create, start and
     * resume, and idle then runs whatever those steps posted.
     */
    protected static <T extends Activity> T launch(Class<T> screen, String path) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        if (path != null) {
            intent.putExtra("key", path);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks that are due on the main looper at this moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the task behind the latest "Loading..." dialog to end, and its onPostExecute to run. */
    protected static void waitForTask() throws InterruptedException {
        // Needs a dialog to have been shown, or getLatestDialog gives null; 1200 rounds of 50 ms
        // allow about 60 s, and each round idles so an onPostExecute posted to the main looper can
        // run and dismiss the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("the task did not end", !dialog.isShowing());
    }

    /** The files of a folder whose names start with prefix. */
    protected static File[] made(File dir, final String prefix) {
        // A missing folder makes listFiles return null, turned into an empty array so callers can
        // count zero.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }
}
