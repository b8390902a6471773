/*
 * Plays a GIF whose address comes in the "gifImage" intent extra, loading it with a background
 * GifLoadTask. Without an address the screen closes at once. Playback pauses on pause, and the
 * view is released when the screen is destroyed.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;

import com.peldevo.pad.R;
import com.peldevo.pad.util.TaskExecutor;

import lib.xianguo.widget.gifview.GifView;

public class GifViewActivity extends BaseActivity {
	GifView gifView;
	String gifUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_view);
		gifUrl = getIntent().getStringExtra("gifImage");
		gifView = (GifView) findViewById(R.id.gifview);		
		// A null or empty address finishes the activity right away.
		if (gifUrl != null && !gifUrl.equals("")){				 
			TaskExecutor.execute(new GifLoadTask(this), new String[] { gifUrl }); 
		} else {
			this.finish();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		if (gifView != null) {
			gifView.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gifView != null) {
			gifView.release();
		}
		// Clearing the field makes a later onPause skip the pause call.
		gifView = null;
	}
}
