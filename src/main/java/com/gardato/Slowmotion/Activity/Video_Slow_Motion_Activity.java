package com.gardato.Slowmotion.Activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.gardato.Slowmotion.R;

import java.io.File;

import unnamed.FfmpegRunner;

/**
 * Slows the chosen video down by stretching its frame timestamps with an ffmpeg setpts filter
 * picked from the radio group.
 */
public class Video_Slow_Motion_Activity extends Video_Convert_Activity {
    /**
     * 1 to 5, the checked radio button: 2 to 6 times slower.
     */
    int speedIndex = 1;

    public Video_Slow_Motion_Activity() {
        super(R.layout.activity_fe_fast_motion, "Slow Down", "video/mp4");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int[] speedButtons = {R.id.rb1x, R.id.rb2x, R.id.rb3x, R.id.rb4x, R.id.rb5x};
        ((RadioGroup) findViewById(R.id.myRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                for (int i = 0; i < speedButtons.length; i++) {
                    if (speedButtons[i] == checkedId) {
                        speedIndex = i + 1;
                    }
                }
            }
        });
    }

    @Override
    String convert(File dir, String timestamp) {
        // setpts multiplies every timestamp: at 2.0 a 10 s clip lasts 20 s.
        String[] filters = {"setpts=2.0*PTS", "setpts=3.0*PTS", "setpts=4.0*PTS", "setpts=5.0*PTS", "setpts=6.0*PTS"};
        String outputPath = dir + "/Slow_" + timestamp + ".mp4";
        FfmpegRunner.applyVideoFilter(videoPath, filters[speedIndex - 1], outputPath);
        return outputPath;
    }
}
