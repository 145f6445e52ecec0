/*
 * Counts seconds on a background thread. At the fifteenth tick, it hides the image button and
 * shows the banner layout on the UI thread.
 */
package com.brinerex.face.asynctask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class FlurryAsyncTask extends AsyncTask<Void, Void, Void> {

	long 		time;
	FrameLayout banner;
	ImageButton bannerImagen;

	public FlurryAsyncTask(FrameLayout banner,ImageButton bannerImagen) {
		this.banner = banner;
		this.bannerImagen = bannerImagen;
	}

	@Override
	protected void onPreExecute() {
		time = 0;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// The loop runs for time 0 through 15, so it sleeps and publishes sixteen times.
		// onProgressUpdate acts only when it reads time equal to 15.
		while (time<=15) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			time++;
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {

		if (time==15) {
			bannerImagen.setVisibility(View.GONE);
			try {
				// This pause runs on the UI thread, between hiding the image and showing the
				// banner.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			banner.setVisibility(View.VISIBLE);
			Log.wtf("TIME","Tiempo"+time);
			
		}
	}
}
