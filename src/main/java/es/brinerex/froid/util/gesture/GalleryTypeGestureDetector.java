/*
 * Turns horizontal flings into page changes on a ViewFlipper. A leftward fling shows the next
 * child with the left slide animations, and a rightward fling shows the previous child with the
 * right ones. The four animations are loaded from resources once in the constructor and reused for
 * every fling.
 */
package es.brinerex.froid.util.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import es.brinerex.froid.R;

public class GalleryTypeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Distances are in raw pixels from MotionEvent coordinates; the velocity is in pixels per
	 * second, as onFling receives it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 240;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private final ViewFlipper photoFlipper;
	private final Animation slideLeftIn;
	private final Animation slideLeftOut;
	private final Animation slideRightIn;
	private final Animation slideRightOut;

	public GalleryTypeGestureDetector(ViewFlipper photoFlipper) {
		this.photoFlipper = photoFlipper;
		slideLeftIn = AnimationUtils.loadAnimation(photoFlipper.getContext(),
				R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(photoFlipper.getContext(),
				R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(photoFlipper.getContext(),
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(photoFlipper.getContext(),
				R.anim.slide_right_out);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling that drifts more than 240 px vertically is ignored, so vertical movement does
		// not flip pages.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}

		// Example: x goes from 400 to 250, a distance of 150 > 120; with |velocityX| 300 > 200,
		// the next child is shown.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// left
			photoFlipper.setInAnimation(slideLeftIn);
			photoFlipper.setOutAnimation(slideLeftOut);
			photoFlipper.showNext();
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// right
			photoFlipper.setInAnimation(slideRightIn);
			photoFlipper.setOutAnimation(slideRightOut);
			photoFlipper.showPrevious();
		}
		// False is returned even after a flip, so the fling is not reported as consumed.
		return false;
	}
}
