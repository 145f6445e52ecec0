package com.brinerex.face;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerex.face.activity.EmailActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/**
 * Starts the app the way the phone does: the web service stand-in comes up on loopback and
 * face.base.url points the app at it, Robolectric boots FaceApplication from the manifest and
 * opens the launcher activity, then the texts of its visible views are printed.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws IOException {
		WebServiceStandIn.start();
		EmailActivity screen = Robolectric.buildActivity(EmailActivity.class).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
