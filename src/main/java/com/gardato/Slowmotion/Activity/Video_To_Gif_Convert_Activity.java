package com.gardato.Slowmotion.Activity;

import com.gardato.Slowmotion.R;

import java.io.File;

import unnamed.FfmpegRunner;

/**
 * Turns the chosen video into a GIF in the app folder, where All_My_Gif_Creation_Activity lists
 * it.
 */
public class Video_To_Gif_Convert_Activity extends Video_Convert_Activity {
    public Video_To_Gif_Convert_Activity() {
        super(R.layout.activity_fe_mute_video, "Make GIF", "image/gif");
    }

    @Override
    String convert(File dir, String timestamp) {
        // Ten frames a second, 320 pixels wide, keep the GIF small.
        String outputPath = dir + "/Gif_" + timestamp + ".gif";
        FfmpegRunner.applyVideoFilter(videoPath, "fps=10,scale=320:-2", outputPath);
        return outputPath;
    }
}
