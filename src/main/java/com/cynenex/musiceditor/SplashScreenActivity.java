/*
 * A plain splash activity that plays three view animations on one image in a chain. Blink runs
 * first, its end listener starts rotate, and rotate's end listener starts the fade-out. In that
 * same callback it closes this activity and opens MainActivity. The chain depends on the listeners
 * being attached to the shared Animation objects, which are held in final locals so the anonymous
 * listeners can reach them.
 */
package com.cynenex.musiceditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashScreenActivity extends Activity{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitysplashscreen);
		
		final ImageView imageView=(ImageView)findViewById(R.id.imageView);
		
		// animations
		final Animation rotateAnimation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.rotate);
		final Animation blinkAnimation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.blink);
		final Animation fadeoutAnimation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.abc_fade_out);
		// and now add animation to imageView

		imageView.startAnimation(blinkAnimation);
		// Registered after startAnimation, but the end callback only fires when blink finishes, so
		// attaching it here still catches the end.
		blinkAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.startAnimation(rotateAnimation);			
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade-out is started, but finish and the launch of MainActivity follow at
				// once in the same callback, so the next screen opens as soon as the rotation
				// ends.
				imageView.startAnimation(fadeoutAnimation);
				finish();
				Intent mainintent = new Intent(SplashScreenActivity.this.getBaseContext(), MainActivity.class);
				SplashScreenActivity.this.startActivity(mainintent);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

	}
}
