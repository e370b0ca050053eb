/*
 * Serves as the home screen: onCreate registers the activity itself as the click listener of five
 * buttons, and onClick maps each button id to the activity it starts. This screen stays on the
 * back stack beneath each started screen.
 */
package com.gardato.Slowmotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BaseActivity;

/**
 * The home screen: editing a video starts at All_Category_Activity; the other buttons open the
 * lists of what the app made.
 */
public class Main_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * One icon for each entry of All_Category_Activity's grid, in the grid's order.
     */
    public static int[] categoryIcons = {
            R.drawable.fe_crop, R.drawable.fe_cut, R.drawable.fe_slow, R.drawable.fe_fast,
            R.drawable.fe_gif, R.drawable.fe_mute, R.drawable.fe_resize, R.drawable.fe_video_audio,
            R.drawable.fe_audio_mix, R.drawable.fe_video_image, R.drawable.fe_image_series,
            R.drawable.fe_rotate};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each id wired here needs a matching case in onClick; an id with no case does nothing
        // when tapped.
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
        findViewById(R.id.btnMyImages).setOnClickListener(this);
        findViewById(R.id.btnMyAudio).setOnClickListener(this);
        findViewById(R.id.btnMyGifs).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switch cases need R.id values to be compile-time constants, as they are in an app
        // module.
        switch (v.getId()) {
            case R.id.btnStart:
                // startActivity without finish keeps this screen underneath, so Back from any
                // opened screen returns here.
                startActivity(new Intent(this, All_Category_Activity.class));
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, MyVideoCreationActivity.class));
                break;
            case R.id.btnMyImages:
                startActivity(new Intent(this, MyImageCreationActivity.class));
                break;
            case R.id.btnMyAudio:
                startActivity(new Intent(this, All_My_Audio_Creation_Activity.class));
                break;
            case R.id.btnMyGifs:
                startActivity(new Intent(this, All_My_Gif_Creation_Activity.class));
                break;
        }
    }
}
