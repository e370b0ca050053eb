/*
 * Shows the GIF files kept in the app-named folder on external storage as a three-column grid of
 * thumbnails with name and size. The user can view one enlarged, share it or delete it. onCreate
 * uses MediaUtils.getGifFiles only to decide whether the folder is empty; the grid's first list
 * comes from its own scan of the folder. GifAdapter binds each path to a GifViewHolder, whose
 * click handlers are set once per holder and read the current adapter position when fired, then
 * index the adapter's paths list. A confirmed delete replaces the adapter with one built from
 * getGifFiles.
 */
package com.gardato.Slowmotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActionItem;
import unnamed.ActionPopup;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.MediaUtils;

public class All_My_Gif_Creation_Activity extends AppCompatActivity {
    RecyclerView recyclerView;
    private LinearLayout noVideoLayout;
    private ImageView noVideoImage;
    private TextView noVideoText;
    /**
     * Static, so it outlives the activity instance; only a thumbnail tap sets it, always to true.
     */
    public static boolean gifClicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_my_gif_list);
        noVideoLayout = (LinearLayout) findViewById(R.id.linNoVideo);
        recyclerView = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        noVideoText = (TextView) findViewById(R.id.novideotext);
        // When getGifFiles reports nothing, the no-files layout is shown and the grid is hidden,
        // with no adapter attached.
        if (MediaUtils.getGifFiles(getResources().getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            ArrayList<String> fileArray = new ArrayList<>();
            File mediaImageStorageDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "/" + getResources().getString(R.string.app_name)
            );

            // listFiles returns null when the folder is missing or cannot be read; that leaves
            // fileArray empty and the grid blank.
            File[] medialist = mediaImageStorageDir.listFiles();
            if (medialist != null) {
                for (int j = 0; j < medialist.length; j++) {
                    if (medialist[j].isFile()) {
                        // Is File
                        Log.e("File ", medialist[j].getName());
                        // A file is kept when ".gif" appears anywhere in its name and it holds
                        // more than 1024 bytes, so a 1024-byte file is skipped and a 1025-byte one
                        // is listed; directories are only logged.
                        if (medialist[j].getName().contains(".gif")) {
                            File gifFile = new File(medialist[j].getPath());
                            if (gifFile.length() > 1024) {
                                fileArray.add(medialist[j].getPath());
                                Log.e("path", medialist[j].getPath());
                            }

                        }
                    } else if (medialist[j].isDirectory()) {
                        // Is Directory
                        Log.e("Directory ", medialist[j].getName());
                    }
                }
                // Reverses whatever order listFiles produced; File.listFiles promises no
                // particular order, so the final grid order depends on the file system.
                Collections.reverse(fileArray);
            }

            recyclerView.setHasFixedSize(true);
            // Three columns, scrolling vertically; setHasFixedSize tells the RecyclerView that
            // changes to its items do not alter its own size.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            final GifAdapter adapter = new GifAdapter(All_My_Gif_Creation_Activity.this, fileArray);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // getSupportActionBar() is used without a null check, so the theme must provide an action
        // bar; home is shown as an up button, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the row's views, found once when the holder is created; its own onClick is empty, and
     * clicks are handled by the listeners set in onCreateViewHolder.
     */
    public final class GifViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
        ImageView videoIcon;
        LinearLayout optionLayout;

        public GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ImageView);
            videoIcon = (ImageView) itemView.findViewById(R.id.video);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.option);
            sizeText = (TextView) itemView.findViewById(R.id.txtSize);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Shows the paths list in order and keeps a reference to the list it is given; getItemCount
     * treats a null list as empty.
     */
    public final class GifAdapter extends RecyclerView.Adapter {

        public ArrayList<String> paths;
        Context context;
        ActionPopup popupMenu;

        public GifAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        public int getItemCount() {
            if (paths != null)
                return paths.size();
            else
                return 0;
        }

        /**
         * Builds a holder and attaches its tap and menu listeners once. A holder is rebound to
         * other rows as the grid scrolls, so the listeners look up the position when they fire
         * instead of capturing it here.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View itemView = inflater.inflate(R.layout.my_fe_image_item_row, viewGroup, false);
            final GifViewHolder viewHolder = new GifViewHolder(itemView);
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos indexes paths, the adapter's own list, so it shows the tapped file; it is
                    // -1 when the row is no longer in the adapter, and such a tap does nothing.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    gifClicked = true;
                    String final_path = paths.get(pos);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(All_My_Gif_Creation_Activity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                    dialogView.setBackgroundResource(android.R.color.transparent);
                    dialogBuilder.setView(dialogView);
                    AlertDialog alertDialog = dialogBuilder.create();
                    ImageView image = (ImageView) dialogView.findViewById(R.id.image);
                    ImageTarget target = new ImageTarget(image);
                    ImageLoader.with(getApplicationContext()).load(final_path).into(target);
                    alertDialog.show();
                }
            });
            viewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup's default colours are set statically before each menu is built,
                    // then set again on the instance to a white background and black text.
                    ActionPopup.setDefaultBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    ActionPopup.setDefaultTextColor(Color.BLACK);
                    // The handler below tells the items apart by comparing their titles, not their
                    // ids 2 and 1, so these title strings must match the ones compared there.
                    ActionItem delItem = new ActionItem(2, "Delete", R.drawable.fe_delete);
                    ActionItem shareItem = new ActionItem(1, "Share", R.drawable.fe_share);
                    shareItem.showLabel = false;
                    delItem.showLabel = false;
                    // A new popup replaces popupMenu on every press of the option area, so the
                    // field holds only the latest one.
                    popupMenu = new ActionPopup(getApplicationContext(), LinearLayout.VERTICAL);
                    popupMenu.setBackgroundColorRes(R.color.white);
                    popupMenu.setTextColorRes(R.color.black);
                    popupMenu.addItems(delItem, shareItem);
                    popupMenu.selectedColor = Color.YELLOW;
                    popupMenu.show(v);
                    popupMenu.listener = new ActionPopup.Listener() {
                        @Override
                        public void onActionSelected(ActionItem item) {
                            String title = item.title;
                            if (title.equals("Delete")) {
                                // The position is taken when Delete is picked, before
                                // confirmation, and later looked up in paths.
                                final int position = viewHolder.getAdapterPosition();
                                System.out.println("DDD-");
                                final AlertDialog.Builder builder = new AlertDialog.Builder(All_My_Gif_Creation_Activity.this);
                                builder.setMessage("Are you sure to fe_delete ?.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // paths.get uses the position taken when Delete was
                                        // picked; the file is deleted only if it still exists, and
                                        // the grid is rebuilt either way.
                                        String path = paths.get(position);
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // The replacement adapter is filled from getGifFiles, the
                                        // same scan as onCreate's, so it shows what is left.
                                        recyclerView = (RecyclerView) findViewById(R.id.lstfavouriteVideo);
                                        final GifAdapter adapter = new GifAdapter(All_My_Gif_Creation_Activity.this, MediaUtils.getGifFiles(getResources().getString(R.string.app_name)));
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // An empty result shows the no-files layout over a grid
                                        // that stays visible but has no items.
                                        if (adapter.getItemCount() == 0) {
                                            noVideoLayout.setVisibility(View.VISIBLE);
                                        }
                                    }

                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertdialog = builder.create();
                                alertdialog.show();

                            } else if (title.equals("Share")) {
                                int pos = viewHolder.getAdapterPosition();
                                // Share, like tap and delete, reads paths, the adapter's own
                                // list.
                                Uri uri = Uri.fromFile(new File(paths.get(pos)));
                                // The chooser wraps an ACTION_SEND of type image/gif with a file
                                // Uri in EXTRA_STREAM, so the apps offered are those matching an
                                // image/gif send.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/gif");
                                share.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                                share.putExtra(Intent.EXTRA_TITLE, "GIF");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                            }
                        }
                    };
                }
            });

            return viewHolder;
        }

        /**
         * Binds by position into paths. The thumbnail is loaded through ImageLoader fitted to
         * centre, the size label is filled, and the name comes from FileUtils.getFileName;
         * videoIcon is hidden for every item.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GifViewHolder viewHolder = (GifViewHolder) holder;
            String path = paths.get(position);

            String displayName = FileUtils.getFileName(path, getResources().getString(R.string.app_name) + "/", ".gif");
            ImageLoader.with(context).load(path).fitCenter().into(viewHolder.thumbnail);

            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);

            File file = new File(path);
            Long file_size = file.length();

            // Integer division rounds down: 5,300,000 bytes gives 5175 KB and shows 5MB, while
            // anything up to 1,049,599 bytes comes to at most 1024 KB and stays in KB.
            int file_size_kb = (int) (file_size / 1024);
            if (file_size_kb > 1024) {
                int file_size_mb = file_size_kb / 1024;
                viewHolder.sizeText.setText(file_size_mb + "MB");
            } else {
                viewHolder.sizeText.setText(file_size_kb + "KB");
            }
            viewHolder.videoIcon.setVisibility(View.GONE);
            viewHolder.nameText.setText(displayName);
        }

    }

}
