package com.gardato.Slowmotion.Activity;

import com.gardato.Slowmotion.R;

import java.io.File;

import unnamed.FfmpegRunner;

/**
 * Takes the chosen video's sound into an AAC file in the app folder, where
 * All_My_Audio_Creation_Activity lists it.
 */
public class Video_To_Audio_convert_Activity extends Video_Convert_Activity {
    public Video_To_Audio_convert_Activity() {
        super(R.layout.activity_fe_mute_video, "Extract Audio", "audio/aac");
    }

    @Override
    String convert(File dir, String timestamp) {
        String outputPath = dir + "/Audio_" + timestamp + ".aac";
        FfmpegRunner.extractAudio(videoPath, outputPath);
        return outputPath;
    }
}
