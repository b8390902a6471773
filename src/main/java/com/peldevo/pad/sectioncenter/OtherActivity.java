/*
 * Hosts a SubscriptionFragment that fills the whole content area and receives this activity's
 * intent extras as its arguments. A rightward fling closes the screen with a slide-out animation.
 */
package com.peldevo.pad.sectioncenter;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;

public class OtherActivity extends BaseActivity {

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// here would stack a second copy.
		if (savedInstanceState == null) {
			SubscriptionFragment mFrag = new SubscriptionFragment();
			mFrag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFrag).commit();
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) return false;
				int dy = (int) Math.abs(e1.getY() - e2.getY());
				// dx is start minus end, so a rightward swipe is negative. Example: x 100 to 300
				// with dy 50 gives dx -200, which is under -150 and wider than dy, so back runs.
				int dx = (int) (e1.getX() - e2.getX());
				int absDx = Math.abs(dx);
				if (dx < -150 && absDx > dy) {
					onBackPressed();
					return true;
				}
				return false;
			}
			
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get every event through super first; the value returned is only the gesture
		// detector's.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
	}

}
