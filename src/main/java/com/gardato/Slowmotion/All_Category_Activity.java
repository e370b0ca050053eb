/*
 * Shows twelve video operations as a grid of icon-and-label cells. Tapping a cell opens
 * All_Get_Video_Activity with the tapped index in the "position" extra. onCreate builds the label
 * list, hands it to CategoryAdapter and attaches the click listener. The adapter draws each cell
 * from that list and from Main_Activity.categoryIcons at the same index. Only the index is passed
 * on, so the label order here must match the switch in All_Get_Video_Activity that maps each index
 * to an editing screen.
 */
package com.gardato.Slowmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.BaseActivity;

public class All_Category_Activity extends BaseActivity {
    private GridView gridView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_fe_edit_item);
        gridView = (GridView) findViewById(R.id.gridEditItem);
        // The order matters, because the index is all the click sends on. The receiving switch
        // maps 0 to cropping, 1 to trimming and so on up to 11 for rotation. Adding, removing or
        // reordering labels without changing that switch and the icon array sends the user to the
        // wrong screen or past the end of the icons.
        final ArrayList<String> items = new ArrayList<>();
        items.add("Crop Video");
        items.add("Cut Video");
        items.add("Slow Video");
        items.add("Fast Video");
        items.add("Gif Video");
        items.add("Mute Video");
        items.add("Resize Video");
        items.add("Video to Audio");
        items.add("Video to Audio Mix");
        items.add("Video to Image");
        items.add("Video to Imageseries");
        items.add("Video to Rotate");
        CategoryAdapter adapter = new CategoryAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent myIntent = new Intent(All_Category_Activity.this, All_Get_Video_Activity.class);
                // Only the grid index travels. A missing extra is read as 0 on the other side,
                // which opens cropping.
                myIntent.putExtra("position", position);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Binds the label list to grid cells. getItem and getItemId both return the position itself,
     * not the label.
     */
    public final class CategoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private LayoutInflater inflater = null;

        public CategoryAdapter(Activity context, ArrayList<String> items) {
            this.items = items;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {

            CategoryViewHolder holder = new CategoryViewHolder();


            // Every call inflates a fresh cell instead of reusing convertView.
            View rowView = inflater.inflate(R.layout.list_fe_edititem, null);
            holder.titleView = (TextView) rowView.findViewById(R.id.list_text);
            holder.imageView = (CircleImageView) rowView.findViewById(R.id.imageview);
            // The icon comes from Main_Activity.categoryIcons at the same position. That array
            // needs at least as many entries as items (twelve here), or this line throws
            // ArrayIndexOutOfBoundsException.
            holder.imageView.setImageResource(Main_Activity.categoryIcons[position]);
            holder.titleView.setText(items.get(position));
            return rowView;
        }

        public final class CategoryViewHolder {
            TextView titleView;
            CircleImageView imageView;

        }

    }

}
