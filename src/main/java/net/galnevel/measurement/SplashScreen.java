/*
 * Shows one intro image that fades in, holds and fades out while a 3000 ms timer runs, then opens
 * MainActivity and finishes. The saved language is applied before the layout is inflated. animate
 * chains the animations through listeners: the end of the fade-in waits FADE_DELAY and starts the
 * fade-out, whose end moves to the next image or stops. onDestroy cancels only the timer.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.galnevel.measurement.widget.myLog;

public class SplashScreen extends Activity {

	private static final String TAG = "SplashScreen";
	private static int SPLASH_TIME_OUT;
	/**
	 * Pause in milliseconds after the fade-in; with 1000 + 1000 + 500 ms the single image is gone
	 * after about 2500 ms, before the 3000 ms timeout.
	 */
	private static final int FADE_DELAY = 1000;

	private static final int FADE_IN_DURATION = 1000;
	private static final int FADE_OUT_DURATION = 500;

	/**
	 * Replaced with new instances on every animate call; the fade-in listener compares against
	 * this field, so only the most recent fade-in schedules a fade-out.
	 */
	AlphaAnimation animFadeIn;
	AlphaAnimation animFadeOut;
	/** Runs the splash timer; its callback is dropped when the splash is destroyed. */
	private final Handler timer = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language chosen in LangSelectActivity, if any, applies from the start.
		Common.setDefaultLanguage(this, Common.getSharedPreferencesString("lang_code", this));
		setContentView(R.layout.intro);

		ImageView introImage = (ImageView) findViewById(R.id.cashtag_intro);
		int[] images = {R.drawable.intro_image};

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		animate(introImage, images, 0, false);

		SPLASH_TIME_OUT = 3000;

		timer.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashScreen.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
				// the activities above it instead of creating a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * Shows images[imageIndex] and chains itself through listeners: fade-in, FADE_DELAY pause,
	 * fade-out, then the next index. imageIndex must lie within images, since the log reads it
	 * first.
	 */
	private void animate(final ImageView imageView, final int images[],
	                     final int imageIndex, final boolean forever) {

		animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animFadeOut = new AlphaAnimation(1.0f, 0.0f);

		animFadeIn.setDuration(FADE_IN_DURATION);
		animFadeOut.setDuration(FADE_OUT_DURATION);

		animFadeIn.setFillAfter(true);

		animFadeIn.setInterpolator(new DecelerateInterpolator());
		animFadeOut.setInterpolator(new AccelerateInterpolator());

		myLog.v(TAG, "########## images = " + images[imageIndex] + ", number = " + imageIndex);

		imageView.setVisibility(View.INVISIBLE);
		imageView.setImageResource(images[imageIndex]);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Common.convertDpToPixel(getApplicationContext(), 200), (int) Common.convertDpToPixel(getApplicationContext(), 200), Gravity.CENTER));

		animFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				myLog.d(TAG, "################## animFadeOut  onAnimationStart ");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				myLog.e(TAG, "########### animFadeOut onAnimationEnd");
				// Moves on while a later image exists; e.g. with length 1 and index 0, 0 > 0 fails
				// and, forever being false, nothing further starts.
				if(images.length-1 > imageIndex){
					animate(imageView, images, imageIndex + 1 ,forever);
				} else if (forever){
					animate(imageView, images, 0, forever);
				}
			}

			@Override public void onAnimationRepeat(Animation a){}
		});

		animFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				myLog.d(TAG, "################## animFadeIn  onAnimationStart ");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				myLog.e(TAG, "########### animFadeIn onAnimationEnd");
				if (animation == animFadeIn) {
					myLog.d(TAG, "############ go animFadeOut!");
					// Runs on its own Handler, not on timer, so clearing timer in onDestroy does
					// not cancel this delayed fade-out.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							imageView.startAnimation(animFadeOut);
						}
					}, FADE_DELAY);
				}
			}

			@Override public void onAnimationRepeat(Animation a){}
		});

		imageView.startAnimation(animFadeIn);
	}


	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the timer runs out does not open the main menu afterwards.
		timer.removeCallbacksAndMessages(null);
	}
}
