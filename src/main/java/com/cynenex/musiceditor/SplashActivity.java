/*
 * A full-screen splash screen built on the AwesomeSplash base class. initSplash hides the title
 * bar and asks for the listed permissions on API 23 and up. It then sets up the circular reveal,
 * the logo flip and the title flip. When the library reports the animations are done,
 * animationsFinished waits one more second and hands off to MainActivity through
 * ChangeActivityHelper. The permission answer comes back separately in onRequestPermissionsResult,
 * matched by request code 200, and does not hold up that hand-off.
 */
package com.cynenex.musiceditor;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class SplashActivity extends AwesomeSplash {

	@Override
	public void initSplash(ConfigSplash configSplash) {

		// requestWindowFeature only takes effect before the window's content is set, so these
		// window calls come first in the setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE,
				"android.permission.SET_ALARM",
				Manifest.permission.SET_ALARM,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.WRITE_SETTINGS };

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The request code 200 is what onRequestPermissionsResult switches on to recognise
			// this request's answer.
			requestPermissions(permission, 200);
		}

		// Customize Circular Reveal
		configSplash.setBackgroundColor(R.color.colorAccent); // any color
																// from
																// colors.xml
		configSplash.setAnimCircularRevealDuration(1000); // int ms
		configSplash.setRevealFlagX(4);
		configSplash.setRevealFlagY(2);

		// Customize Logo
		configSplash.setLogoSplash(R.drawable.ic_launcher); // or any other
															// drawable
		configSplash.setAnimLogoSplashDuration(1000); // int ms
		configSplash.setAnimLogoSplashTechnique(Techniques.FlipInX);

		// Customize Title
		configSplash.setTitleSplash("Music Editor");
		configSplash.setTitleTextColor(R.color.white);
		configSplash.setTitleTextSize(31f); // float value
		configSplash.setAnimTitleDuration(1000);
		configSplash.setAnimTitleTechnique(Techniques.FlipInX);
		configSplash.setTitleFont("AVENIRLTSTD-MEDIUM.OTF"); // font file name
																// with
																// extension
	}

	@Override
	public void animationsFinished() {
		// Captured as a final local because inside the anonymous Runnable, this would refer to the
		// Runnable and not the activity.
		final Activity context = this;
		
	   // The Handler binds to the looper of the thread calling animationsFinished, so the switch
	   // runs on that thread 1000 ms after the animations end.
	   new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

            	ChangeActivityHelper.changeActivity(context,MainActivity.class, true);

            }
        }, 1000);
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only code 200 is handled; answers to any other request code fall through without effect.
		switch (requestCode) {
		case 200:
			// An interrupted request delivers no results.
			if (grantResults.length < 6)
				break;
			int d;
			d = grantResults[0];
			d = grantResults[1];
			d = grantResults[2];
			d = grantResults[3];
			d = grantResults[4];
			d = grantResults[5];
		}
	}
}
