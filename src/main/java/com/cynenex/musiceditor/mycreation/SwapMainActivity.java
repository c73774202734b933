/*
 * Builds the "my creations" screen: a ViewPager fed by TabsPagerAdapter above a row of TextView
 * labels created in code, one per adapter page. A label's click moves the pager. The pager's
 * page-change listener recolours the labels through markTab, so both taps and swipes keep the mark
 * on the page being shown.
 */
package com.cynenex.musiceditor.mycreation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.mycreationadapter.TabsPagerAdapter;

/**
 * "My creations": one tab per AudioEditor output folder, paged by TabsPagerAdapter. The tab row
 * is a line of labels; tapping one shows its page, and the label of the shown page is marked.
 */
public class SwapMainActivity extends FragmentActivity {
    /** Read by TabsPagerAdapter while it is built, so it is set first. */
    public static Context context;
    private ViewPager pager;
    private LinearLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_main);
        context = this;
        pager = (ViewPager) findViewById(R.id.mc_pager);
        tabs = (LinearLayout) findViewById(R.id.mc_tabs);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // titles is indexed by page number, so the array needs at least adapter.getCount()
        // entries, or titles[i] throws.
        String[] titles = getResources().getStringArray(R.array.mc_tab_titles);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, so each click listener keeps its own page number.
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(8, 24, 8, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every label an equal share of the row's width.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // ViewPager does not report its first page through onPageSelected, so label 0 is marked
        // here.
        markTab(0);
    }

    /**
     * Every label gets the normal colour except the one at position. A position with no label
     * leaves all of them normal.
     */
    private void markTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(getResources().getColor(
                    i == position ? R.color.mc_tab_selected : R.color.mc_tab_normal));
        }
    }
}
