package com.lannelor.apps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The app's start (see README): with the stand-in API running, opens the launcher under Robolectric,
   follows the screens it opens and prints the one that stays open. Not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// Follows every screen the launcher opens and prints the last one.
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private void print(View view) {
		// isShown is false when any ancestor is hidden, so a hidden panel's whole subtree is
		// skipped.
		if (!view.isShown()) return;
		// A TextInputLayout prints its hint in brackets. The field inside it still prints its own
		// text when that text is non-empty.
		if (view instanceof TextInputLayout) System.out.println("  [" + ((TextInputLayout) view).getHint() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
