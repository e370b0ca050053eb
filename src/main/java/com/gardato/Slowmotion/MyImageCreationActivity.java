/*
 * Shows the images saved under the app's folder in a three-column grid, or an empty-state layout
 * when FileUtils.getImagePaths returns an empty list. The activity builds an ImageAdapter over
 * that path list. Each row is an ImageViewHolder: its thumbnail opens a full-size preview dialog,
 * and its option button opens an ActionPopup with Delete and Share. The adapter's paths list is
 * the shared state. Binding, preview, delete and share all index into it by the holder's current
 * adapter position, and a successful delete removes the entry from it before the grid is
 * refreshed.
 */
package com.gardato.Slowmotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionItem;
import unnamed.ActionPopup;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.VideoUtils;

public class MyImageCreationActivity extends AppCompatActivity {

    /**
     * Holds the empty-state image and text; it is made visible at startup when no images are
     * listed, and again after a delete leaves the folder empty.
     */
    private LinearLayout noVideoLayout;
    private ImageView noVideoImage;
    private TextView noVideoText;
    /**
     * Vertical grid of saved images; it stays hidden when the folder listing is empty at startup.
     */
    private RecyclerView recyclerView;

    /**
     * Decides once, at creation, between the empty state and the grid, then enables the action
     * bar's up arrow.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_my_image_list);


        noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_img);
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        noVideoText = (TextView) findViewById(R.id.novideotext);

        // The folder is listed here only to test for emptiness; the adapter receives the list from
        // a second call below, and that second list is the one it shrinks on delete.
        if (FileUtils.getImagePaths(getResources().getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            // Span count 3, vertical, not reversed, so items fill left to right in rows of three.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
            ImageAdapter adapter = new ImageAdapter(this, FileUtils.getImagePaths(getResources().getString(R.string.app_name)));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Treats the up arrow as a back press, so both controls leave the screen the same way; every
     * other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over image file paths; the order of the list defines adapter positions, and the
     * delete action removes entries from it in place.
     */
    public final class ImageAdapter extends RecyclerView.Adapter {
        /**
         * Popup from the most recent option click; each click replaces it with a new instance.
         */
        ActionPopup menu;
        Context context;
        public List<String> paths;

        public ImageAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.paths = list;
        }

        /**
         * A null list counts as empty and yields zero rows instead of a NullPointerException.
         */
        public final int getItemCount() {
            if (paths != null) {
                return paths.size();
            }
            return 0;
        }

        /**
         * Listeners are attached once per created holder, not on each bind, so they look up the
         * holder's adapter position when clicked to act on whichever item the recycled holder
         * currently shows.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ViewGroup inflate = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_fe_image_item_row, viewGroup, false);
            final ImageViewHolder imageViewHolder = new ImageViewHolder(inflate);
            imageViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Read at click time so that earlier removals from the list are already
                    // reflected in the index.
                    int adapterPosition = imageViewHolder.getAdapterPosition();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with a null parent because the view is handed to the dialog builder
                    // rather than attached to a layout here.
                    View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                    dialogView.setBackgroundResource(android.R.color.transparent);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    ImageView image = (ImageView) dialogView.findViewById(R.id.image);
                    // Loads the tapped image's path into the dialog's ImageView, center-cropped,
                    // before the dialog is shown.
                    ImageLoader.with(context).load(paths.get(adapterPosition)).centerCrop().into(image);
                    dialog.show();
                }

            });

            imageViewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {

                    // These defaults are static on ActionPopup. Setting them here affects every
                    // ActionPopup created afterwards.
                    int bgcolor = ResourcesCompat.getColor(getResources(),
                            R.color.white, null);
                    ActionPopup.setDefaultBackgroundColor(bgcolor);
                    ActionPopup.setDefaultTextColor(Color.BLACK);

                    // create Items
                    ActionItem deleteItem = new ActionItem(2, "Delete",
                            R.drawable.fe_delete);
                    ActionItem shareItem = new ActionItem(1, "Share",
                            R.drawable.fe_share);

                    // Both items show icons only; their titles are still needed, because the
                    // listener below switches on them.
                    shareItem.showLabel = false;
                    deleteItem.showLabel = false;

                    // You can create an instance
                    menu = new ActionPopup(
                            MyImageCreationActivity.this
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
                            // The switch matches on the title string, so the labels given to
                            // ActionItem above must equal these case labels exactly.
                            String action = menuItem.title;
                            // A title that matches neither case falls through and does nothing.
                            switch (action) {
                                case "Delete":

                                    // Captured when Delete is chosen and kept for the Yes handler,
                                    // so the path removed is the one at this position when the
                                    // dialog opened.
                                    final int deletePosition = imageViewHolder
                                            .getAdapterPosition();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(
                                            "Are you sure to fe_delete ?.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // The path is looked up by the saved index when Yes is
                                            // pressed; the remove below works by value and drops
                                            // the first entry equal to this path.
                                            String media_file_path = paths
                                                    .get(deletePosition);
                                            File file = new File(
                                                    media_file_path);
                                            // The list entry is dropped only if the file existed
                                            // and is gone now. A path missing from disk, or a file
                                            // that could not be deleted, stays in the grid.
                                            if (file.exists() && file.delete()) {
                                                paths.remove(media_file_path);
                                            }
                                            // Asks the media scanner to rescan the path so the
                                            // system media index catches up with the file's
                                            // removal; the completion callback does nothing.
                                            MediaScannerConnection.scanFile(context,
                                                    new String[]{file.toString()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        @Override
                                                        public void onScanCompleted(final String path, Uri uri) {

                                                        }
                                                    });
                                            // Full refresh of all rows from the shortened list,
                                            // rather than a single-item removal notice, so no
                                            // removal animation runs.
                                            notifyDataSetChanged();
                                            // Re-lists the folder instead of checking paths, so
                                            // the empty state follows what is on disk.
                                            if (FileUtils.getImagePaths(getResources().getString(R.string.app_name)).size() == 0) {
                                                Toast.makeText(context, "No Image Found..", Toast.LENGTH_LONG).show();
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
                                    // Share resolves its path from the holder's position at the
                                    // moment the item is chosen.
                                    int pos = imageViewHolder.getAdapterPosition();
                                    Uri uri = Uri.fromFile(new File(paths
                                            .get(pos)));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // Asks that the launched activity be cleared from this task
                                    // when the task is reset.
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    context.startActivity(Intent.createChooser(
                                            shareIntent, context.getString(R.string.share)));
                                    break;
                            }

                        }
                    };
                }
            });

            return imageViewHolder;
        }

        /**
         * Fills a recycled row: loads the thumbnail, shows the name and hides the video icon,
         * which image rows never use.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            ImageLoader.with(this.context).load(paths.get(position)).centerCrop().into(imageViewHolder.thumbnail);
            imageViewHolder.nameText.setVisibility(View.VISIBLE);
            imageViewHolder.videoIcon.setVisibility(View.GONE);
            // The displayed name is whatever FileUtils.getFileName returns for the path, given the
            // image folder with a trailing slash and the .jpg extension.
            String text = FileUtils.getFileName(paths.get(position), VideoUtils.imageFolder + "/", ".jpg");
            // Logs each bound name at error level under the tag "name".
            Log.e("name", text);
            imageViewHolder.nameText.setText(text);


        }
    }

    /**
     * Holds one row's views, found once when the holder is created so that binding does no view
     * lookups.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail, videoIcon;
        TextView nameText;
        LinearLayout optionLayout;
        private MyImageCreationActivity activity;

        public ImageViewHolder(View view) {
            super(view);
            this.activity = MyImageCreationActivity.this;
            thumbnail = (ImageView) view.findViewById(R.id.ImageView);
            videoIcon = (ImageView) view.findViewById(R.id.video);
            optionLayout = (LinearLayout) view.findViewById(R.id.option);
            nameText = (TextView) view.findViewById(R.id.txtName);


        }

        public void onClick(View view) {
        }

    }
}
