package com.galmefen.allowanceinquery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: launches InqueryResult as Android does, lets the server's replies arrive
 * and prints what the screen then shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		InqueryResult activity = Robolectric.buildActivity(InqueryResult.class).setup().get();
		// two seconds for the server's replies
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("location label: " + InqueryResult.locationTextView.getText());
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		System.out.println("page: " + page.getClass().getSimpleName());
		print(page.getView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view, String indent) {
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder entries = new StringBuilder();
			for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
				entries.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
			}
			System.out.println(indent + "spinner: [" + entries + "] selected " + spinner.getSelectedItem());
		} else if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
