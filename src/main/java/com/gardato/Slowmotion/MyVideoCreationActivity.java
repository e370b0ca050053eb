/*
 * Lists the videos saved under the app's folder in a three-column grid, each cell showing a
 * thumbnail, a name and a size, or shows an empty-state layout when FileUtils.getVideoPaths
 * returns nothing. Tapping a cell first asks the ad object to show an ad, then opens the video in
 * an external player once the ad is hidden or could not be displayed. Each cell's option button
 * opens an ActionPopup with Delete and Share. Delete removes the file and swaps in a new adapter
 * built from a fresh folder listing, while share and binding read the adapter's own path list.
 * Playback and delete index a new listing by the holder's position, so they depend on that listing
 * keeping the adapter's order.
 */
package com.gardato.Slowmotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActionItem;
import unnamed.ActionPopup;
import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.ImageLoader;

public class
MyVideoCreationActivity extends BaseActivity {

    /**
     * Created together with the activity and reused for every cell tap.
     */
    StartAppAd ad = new StartAppAd(this);
    RecyclerView videoList;
    /**
     * Set to true just before each player launch below; nothing in this file resets it.
     */
    public static boolean returnedFromAd;

    private LinearLayout noVideoLayout;
    private ImageView noVideoImage;
    private TextView noVideoText;

    /**
     * Decides once, at creation, between the empty state and the grid, from the folder listing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_my_video_list);

        noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        videoList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        noVideoText = (TextView) findViewById(R.id.novideotext);

        // This listing only tests for emptiness; the adapter is given the list from a separate
        // call below.
        if (FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            videoList.setHasFixedSize(true);
            // Span count 3, vertical, not reversed: rows of three, filled left to right.
            videoList.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
            VideoAdapter adapter = new VideoAdapter(this, FileUtils.getVideoPaths(getResources().getString(R.string.app_name)));
            videoList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }


    /**
     * Adapter over video paths; deleting never changes this list, because the delete action
     * replaces the whole adapter instead.
     */
    public final class VideoAdapter extends RecyclerView.Adapter {
        ActionPopup menu;
        Context context;
        public ArrayList<String> paths;

        public VideoAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.paths = list;
        }

        public final int getItemCount() {
            if (paths != null) {
                return paths.size();
            }
            return 0;
        }

        /**
         * Listeners are attached once per holder, and each callback resolves the holder's position
         * only when it fires.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ViewGroup inflate = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_fe_image_item_row, viewGroup, false);
            final VideoViewHolder viewHolder = new VideoViewHolder(inflate);
            // The whole cell is clickable, not only the thumbnail.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {

                    // The player is started only from the ad callbacks, so playback waits until
                    // the ad closes or is reported as not shown.
                    ad.showAd(new AdDisplayListener() {

                        @Override
                        public void adHidden(Ad ad) {
                            // The position is read after the ad closes and is resolved against a
                            // new folder listing, not against paths.
                            int pos = viewHolder.getAdapterPosition();
                            String playVideo = FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).get(pos);
                            returnedFromAd = true;
                            String target = FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).get(pos);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            intent.setDataAndType(Uri.fromFile(new File(playVideo)), "video/*");
                            startActivity(intent);
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            // Same launch as in adHidden, so the video still opens when no ad
                            // could be displayed.
                            int pos = viewHolder.getAdapterPosition();
                            String playVideo = FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).get(pos);
                            returnedFromAd = true;
                            String target = FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).get(pos);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            intent.setDataAndType(Uri.fromFile(new File(playVideo)), "video/*");
                            startActivity(intent);
                        }

                        // Display and click events need no action; playback is handled only in the
                        // two callbacks above.
                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }
                    });
                }
            });
            viewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {

                    // Like the image list, this changes ActionPopup's static defaults, which every
                    // later popup picks up.
                    int bgcolor = ResourcesCompat.getColor(getResources(),
                            R.color.white, null);
                    ActionPopup.setDefaultBackgroundColor(bgcolor);
                    ActionPopup.setDefaultTextColor(Color.BLACK);

                    // create Items
                    ActionItem deleteItem = new ActionItem(2, "Delete",
                            R.drawable.fe_delete);
                    ActionItem shareItem = new ActionItem(1, "Share",
                            R.drawable.fe_share);

                    // Icons only; the titles are still matched by the listener's switch.
                    shareItem.showLabel = false;
                    deleteItem.showLabel = false;

                    // You can create an instance
                    menu = new ActionPopup(
                            MyVideoCreationActivity.this
                                    .getApplicationContext(),
                            LinearLayout.VERTICAL);
                    menu.setBackgroundColorRes(R.color.white);
                    menu.setTextColorRes(R.color.black);

                    // Add Items to menu
                    menu.addItems(deleteItem, shareItem);
                    menu.selectedColor = Color.YELLOW;

                    // show menu
                    menu.show(view);

                    // menu Listener
                    menu.listener = new ActionPopup.Listener() {
                        @Override
                        public void onActionSelected(ActionItem menuItem) {
                            String action = menuItem.title;

                            switch (action) {
                                case "Delete":
                                    // Captured when Delete is chosen and used later by the Yes
                                    // handler.
                                    final int deletePosition = viewHolder.getAdapterPosition();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoCreationActivity.this);
                                    builder.setMessage("Are you sure to fe_delete ?.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The path comes from a new folder listing at the
                                            // saved index, not from this adapter's list.
                                            String media_file_path = FileUtils.getVideoPaths(getResources().getString(R.string.app_name)).get(deletePosition);
                                            File file = new File(media_file_path);
                                            // The result of delete is ignored; the grid is rebuilt
                                            // from disk either way, so a file that was not removed
                                            // stays visible.
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            // Replaces the adapter with one built from a fresh
                                            // listing, so the grid matches the folder after the
                                            // delete.
                                            videoList = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
                                            VideoAdapter adapter = new VideoAdapter(MyVideoCreationActivity.this, FileUtils.getVideoPaths(getResources().getString(R.string.app_name)));
                                            videoList.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                            // An empty rebuilt list brings back the empty-state
                                            // layout.
                                            if (adapter.getItemCount() == 0) {
                                                noVideoLayout.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.create().show();
                                    break;

                                case "Share":
                                    int position = viewHolder.getAdapterPosition();
                                    // Share reads this adapter's own list at the holder's current
                                    // position.
                                    Uri uri = Uri.fromFile(new File(paths.get(position)));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // A wildcard MIME type, so any receiving app may be offered in
                                    // the chooser.
                                    shareIntent.setType("*/*");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Video");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                                    break;
                            }

                        }
                    };
                }
            });
            return viewHolder;
        }

        /**
         * Fills a recycled cell from paths: name, thumbnail loaded from the video path, and the
         * file size.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

            String s = this.paths.get(i);

            // The displayed name is what FileUtils.getFileName returns for the path, given the
            // app-name folder with a trailing slash and the .mp4 extension.
            String text = FileUtils.getFileName(s, getResources().getString(R.string.app_name) + "/", ".mp4");
            ImageLoader.with(this.context).load(s).centerCrop().into(videoViewHolder.thumbnail);

            videoViewHolder.sizeText.setVisibility(View.VISIBLE);
            videoViewHolder.nameText.setVisibility(View.VISIBLE);

            File file = new File(s);
            // Size in whole KB via integer division, then MB above 1024 KB: 5,000,000 bytes gives
            // 4882 KB and shows "4MB", while exactly 1,048,576 bytes gives 1024 KB, which is not
            // above 1024, so it shows "1024KB".
            int length = (int) (file.length() / 1024);
            if (length > 1024) {
                videoViewHolder.sizeText.setText((length / 1024) + "MB");
            } else {
                videoViewHolder.sizeText.setText(length + "KB");
            }
            videoViewHolder.nameText.setText(text);
        }
    }

    /**
     * Holds one cell's views, found once per holder; this row has no video icon field, unlike the
     * image holder.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView sizeText, nameText;
        LinearLayout optionLayout;
        private MyVideoCreationActivity activity;

        public VideoViewHolder(View view) {
            super(view);
            this.activity = MyVideoCreationActivity.this;
            thumbnail = (ImageView) view.findViewById(R.id.ImageView);
            optionLayout = (LinearLayout) view.findViewById(R.id.option);
            sizeText = (TextView) view.findViewById(R.id.txtSize);
            nameText = (TextView) view.findViewById(R.id.txtName);

        }

        public void onClick(View view) {
        }

    }
}
