/*
 * Stand-in for the splash-screen library's base activity (the library is not served by any
 * registry). onCreate asks the subclass for its settings before any content is set, shows the
 * background colour, the logo and the title (colour, size, font from assets), plays the logo's
 * animation and then the title's, each for its duration, and then calls animationsFinished().
 */
package com.viksaa.sssplash.lib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends Activity {
    private ConfigSplash configSplash;
    private ImageView logo;
    private TextView title;

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configSplash = new ConfigSplash();
        initSplash(configSplash);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getResources().getColor(configSplash.getBackgroundColor()));

        logo = new ImageView(this);
        logo.setImageResource(configSplash.getLogoSplash());
        logo.setVisibility(View.INVISIBLE);
        root.addView(logo);

        title = new TextView(this);
        title.setText(configSplash.getTitleSplash());
        title.setTextColor(getResources().getColor(configSplash.getTitleTextColor()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, configSplash.getTitleTextSize());
        if (configSplash.getTitleFont() != null) {
            title.setTypeface(Typeface.createFromAsset(getAssets(), configSplash.getTitleFont()));
        }
        title.setVisibility(View.INVISIBLE);
        root.addView(title);
        setContentView(root);

        // The background shows alone for the reveal time, then the logo and the title play in turn.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLogo();
            }
        }, configSplash.getAnimCircularRevealDuration());
    }

    private void playLogo() {
        logo.setVisibility(View.VISIBLE);
        YoYo.with(configSplash.getAnimLogoSplashTechnique())
                .duration(configSplash.getAnimLogoSplashDuration())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playTitle();
                    }
                })
                .playOn(logo);
    }

    private void playTitle() {
        title.setVisibility(View.VISIBLE);
        YoYo.with(configSplash.getAnimTitleTechnique())
                .duration(configSplash.getAnimTitleDuration())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationsFinished();
                    }
                })
                .playOn(title);
    }
}
