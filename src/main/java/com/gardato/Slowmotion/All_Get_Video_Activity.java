/*
 * Lists the videos in the device's external MediaStore. When one is tapped, it opens the editing
 * screen chosen by the caller's "position" extra and passes the video's file path under "key".
 * onCreate asks for READ_EXTERNAL_STORAGE when needed and otherwise calls loadVideos, which fills
 * a VideoItem list from a MediaStore cursor and hands it to VideoAdapter. The cursor stays in a
 * field because the row click listener reads the path back from it by adapter position, so list
 * order and cursor order must stay the same. Each navigation waits on a StartAppAd interstitial,
 * happens once the ad is hidden or fails to show, and then finishes this activity.
 */
package com.gardato.Slowmotion;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.ImageLoader;
import unnamed.VideoItem;

public class All_Get_Video_Activity extends BaseActivity {
    /**
     * Kept after loadVideos so clicks can re-read the DATA column. Row i of this cursor is item i
     * of the adapter list, because loadVideos copies every row in order without skipping any. It
     * stays null until loadVideos runs, which only happens once the storage permission is held.
     */
    Cursor cursor;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    /**
     * Built in the field initializer with this activity. The lifecycle overrides below pass
     * resume, pause and back events to it, and each row click calls showAd on it.
     */
    StartAppAd ad = new StartAppAd(this);

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_fe_video_list);
        recyclerView = (RecyclerView) findViewById(R.id.ListView);
        emptyLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        emptyImage = (ImageView) findViewById(R.id.novideoimg);

        // Holds 1 on Android M or later when READ_EXTERNAL_STORAGE is not granted, otherwise 0.
        // Below M, storage permissions are granted at install time, so there is nothing to check
        // at runtime.
        int needsPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needsPermission = 1;
            } else
                needsPermission = 0;
        } else {
            needsPermission = 0;
        }

        // On M and later with the permission missing, the inner check repeats the one above and
        // always requests. In every other case the else branch loads the list right away.
        if (needsPermission != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 5 is the value onRequestPermissionsResult tests for. The layout
                // stays exactly as inflated, with neither list nor placeholder changed, until that
                // callback runs.
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                return;
            }
        } else {

            loadVideos();
        }


    }

    /**
     * Runs the MediaStore query and copies each row into a VideoItem. It then switches between the
     * list and the empty placeholder depending on whether any row came back.
     */
    private void loadVideos() {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here, and
        // the result is also kept in the field for the click handler. With null selection,
        // arguments and sort order, every external video comes back in the provider's default
        // order.
        cursor = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);

        ArrayList<VideoItem> videos = new ArrayList<>();
        // moveToFirst returns false for an empty result. The loop is then skipped and videos stays
        // empty, which selects the placeholder below.
        if (cursor.moveToFirst()) {
            do {
                VideoItem video = new VideoItem();
                // The Images.Media constants name the same shared MediaColumns fields as their
                // Video counterparts, so they resolve to columns that are in the projection.
                video.path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                video.title = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                // Duration and size are kept as raw column text. The size each row shows is
                // recomputed from the file itself in onBindViewHolder.
                video.duration = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                video.size = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                videos.add(video);
            } while (cursor.moveToNext());
        }
        // With at least one video, the list becomes visible with a vertical LinearLayoutManager
        // and a new adapter over the same list.
        if (videos.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Tells RecyclerView that adapter changes never alter its own size, so it can skip
            // relaying out its parent.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(mLayoutManager);
            VideoAdapter adapter = new VideoAdapter(All_Get_Video_Activity.this, videos);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            // With no videos, only the placeholder shows.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad object receives the same resume, pause and back events as the activity.
        ad.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override
    public void onBackPressed() {
        // The ad sees the back press before super handles it and finishes the activity.
        ad.onBackPressed();
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 5) {
            // On grant, the list loads here, because onCreate returned early.
            // An interrupted request delivers no results. A refusal asks again only while the
            // system will still show the dialog; otherwise the empty placeholder shows.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }

            } else {
                // Only the placeholder is made visible. loadVideos has not run, so the list has no
                // adapter.
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Adapter over the VideoItem list built by loadVideos. Its row clicks read from the activity's
     * cursor field rather than from this list, so both must describe the same rows in the same
     * order.
     */
    public final class VideoAdapter extends RecyclerView.Adapter{

        private Context context;
        private List<VideoItem> videos;

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public final int getItemCount() {
            // A null list counts as empty.
            if (videos != null) {
                return videos.size();
            } else {
                return 0;
            }
        }

        /**
         * Inflates the row layout against the parent without attaching it, as RecyclerView
         * requires, and wires the click that launches an editor.
         */
        @Override
        public final VideoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Create a new views
            ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                                                         .inflate(R.layout.adapter_fe_gallery_video_item, parent, false);
            final VideoViewHolder viewHolder = new VideoViewHolder(layout);

            // One listener per holder, set when the holder is created. It reads the holder's
            // adapter position at click time, so it stays correct after the holder is rebound to
            // another row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                     // getAdapterPosition returns NO_POSITION (-1) when the holder is not bound to
                     // a row. moveToPosition(-1) returns false, so such a click does nothing.
                     int currentPos = viewHolder.getAdapterPosition();
                    if (cursor.moveToPosition(currentPos)) {
                        int column_index;
                        column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // The path comes from the cursor, not from videos, so it matches the
                        // tapped row only while the two keep the same order.
                        String fname = cursor.getString(column_index);
                        final Bundle bundle = new Bundle();
                        bundle.putString("key", fname);
                        // The operation index comes from the extra set by the category grid. An
                        // absent extra reads as 0, which opens cropping.
                        switch(getIntent().getIntExtra("position", 0)) {
                            // Index 0 is "Crop Video" in the grid.
                            case 0:


                               ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Cropping_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Cropping_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }


                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }
                                });


                                break;
                            // Index 1 is "Cut Video" in the grid and opens the trimming screen.
                            case 1:

                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Trimming_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Trimming_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 2 is "Slow Video".
                            case 2:
                               ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Slow_Motion_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Slow_Motion_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 3 is "Fast Video".
                            case 3:

                        ad.showAd(new AdDisplayListener() {
                            @Override
                            public final void adHidden(Ad ad) {
                                Intent intent = new Intent(All_Get_Video_Activity.this, Video_Fast_Motion_Activity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public final void adDisplayed(Ad ad) {
                            }

                            @Override
                            public final void adNotDisplayed(Ad ad) {
                                Intent intent = new Intent(All_Get_Video_Activity.this, Video_Fast_Motion_Activity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public final void adClicked(Ad ad) {

                            }
                        });
                                break;
                            // Index 4 is "Gif Video".
                            case 4:
                               ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Gif_Convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Gif_Convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 5 is "Mute Video".
                            case 5:
                               ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Mutting_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Mutting_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 6 is "Resize Video".
                            case 6:
                               ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Resize_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Resize_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }
                                });
                                break;
                            // Index 7 is "Video to Audio".
                            case 7:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Audio_convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Audio_convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 8 is "Video to Audio Mix" and opens Audio_Plus_Video_Activity.
                            case 8:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Audio_Plus_Video_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Audio_Plus_Video_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 9 is "Video to Image".
                            case 9:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Img_Convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_Img_Convert_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 10 is "Video to Imageseries".
                            case 10:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_ImageSeriesActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_To_ImageSeriesActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }

                                });
                                break;
                            // Index 11 is "Video to Rotate".
                            case 11:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public final void adHidden(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Rotation_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public final void adNotDisplayed(Ad ad) {
                                        Intent intent = new Intent(All_Get_Video_Activity.this, Video_Rotation_Activity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public final void adClicked(Ad ad) {

                                    }
                                });

                                break;

                            // Any other index shows no ad and opens nothing, so the list stays on
                            // screen.
                            default:
                                break;

                        }
                    }
                   
                }});

            return viewHolder;

        }

        /**
         * Binds the thumbnail, size and title for one row. Holders only come from
         * onCreateViewHolder above, so the cast to VideoViewHolder holds.
         */
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,  int position) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            ImageLoader.with(context).load(videos.get(position).path).centerCrop().
                    into(videoHolder.thumbnail);


            // The size comes from the file on disk rather than the SIZE column. File.length()
            // returns 0 for a missing path, which shows as "0KB".
            File file = new File(videos.get(position).path);
            long fileSizeInBytes = file.length(); //returns the file size in bytes
            // Integer division truncates. For example, 5,000,000 bytes gives 4882 KB, which is
            // over 1024, so the row shows 4882 / 1024 = "4MB". Exactly 1024 KB still shows
            // "1024KB", and anything under 1 KB shows "0KB". The int cast holds sizes up to about
            // 2 TB.
            int size_int = (int) (fileSizeInBytes / 1024);
            if (size_int > 1024) {
                videoHolder.sizeView.setText(size_int / 1024 + "MB");
            } else {
                videoHolder.sizeView.setText(size_int + "KB");
            }
            // The title is the MediaStore TITLE column as read in loadVideos, not the file name.
            videoHolder.nameView.setText(videos.get(position).title);

        }


    }// -------End Class-------

    /**
     * Holds the views of one video row. onBindViewHolder fills the thumbnail, size and name views.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView sizeView;
        private TextView sizeCaption;
        TextView nameView;

        /**
         * The lookups run once per holder, so each later bind reuses the views found here.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ImageView);
            sizeView = (TextView) itemView.findViewById(R.id.TextView);
            sizeCaption = (TextView) itemView.findViewById(R.id.txtSize);
             nameView = (TextView) itemView.findViewById(R.id.name);
        }
        /**
         * Row clicks are handled by the listener that onCreateViewHolder attaches to itemView.
         */
        @Override
        public final void onClick(View v) {

        }

    }


}
