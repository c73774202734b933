/*
 * Creates a fresh fragment for each tab index of a pager and reports how many tabs there are. The
 * constructor reads a recording flag once, through MainActivity using SwapMainActivity's static
 * context. That flag decides whether getCount reports five or six tabs, and so whether the pager
 * ever asks for index 5.
 */
package com.cynenex.musiceditor.mycreationadapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynenex.musiceditor.MainActivity;
import com.cynenex.musiceditor.mycreation.ConvertFormateFragment;
import com.cynenex.musiceditor.mycreation.Merged;
import com.cynenex.musiceditor.mycreation.Mixing;
import com.cynenex.musiceditor.mycreation.SwapMainActivity;
import com.cynenex.musiceditor.mycreation.TagEditor;
import com.cynenex.musiceditor.mycreation.Trim;
import com.cynenex.musiceditor.mycreation.VideoToMp3;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set once in the constructor; it is false whenever the lookup throws.
     */
    private boolean isRecording_flag;
    public TabsPagerAdapter(FragmentManager fm) {

        super(fm);

        try {
            isRecording_flag=MainActivity.isRecordingApp(SwapMainActivity.context);

        }catch (Exception e){
            isRecording_flag=false;
        }

    }
    @Nullable
    @Override
    public Fragment getItem(int index) {

        // Both switches return the same fragment for each index, so the flag changes only how many
        // tabs getCount reports, not which fragment a given index gets.
        if (isRecording_flag==false){
            switch (index) {

                case 0:
                    return new Trim();


                case 1:
                    return new Merged();

                case 2:
                    return new Mixing();

                case 3:
                    return new ConvertFormateFragment();

                case 4:
                    return new TagEditor();

                case 5:
                    return new VideoToMp3();


            }
        }

            switch (index) {

                case 0:
                    return new Trim();


                case 1:
                    return new Merged();

                case 2:
                    return new Mixing();

                case 3:
                    return new ConvertFormateFragment();


                case 4:
                    return new TagEditor();

                case 5:
                    return new VideoToMp3();
            }



        // Reached only for an index outside 0 to 5; the pager asks only for indexes below
        // getCount, which is at most 6.
        return null;
    }

    @Override
    public int getCount() {
        // With the flag false the count is 5, so index 5 (VideoToMp3) is never requested and that
        // tab does not appear.
        if (isRecording_flag==true){
            // get item count - equal to number of tabs
            return 6;
        }else {
            // get item count - equal to number of tabs
            return 5;
        }

    }

}
