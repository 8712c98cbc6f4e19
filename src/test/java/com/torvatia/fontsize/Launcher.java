package com.torvatia.fontsize;

import static adserver.TestSupport.waitFor;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.TestSupport;

import com.torraro.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The start command: runs the ad server stand-in, opens MainActivity under Robolectric, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the first start fetches the ad config; the recommended icons show from the next start on
		waitFor("the update check", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("First start, dialog: " + ((TextView) dialog.findViewById(R$id.ud_link)).getText());
		dialog.dismiss();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the recommended icons", new Callable<Boolean>() {
			public Boolean call() {
				return activity.selectedItems[0] != null || !AdManager.getInstance(activity).isShowAd();
			}
		});
		System.out.println("Main screen:");
		print(activity.findViewById(R$id.main), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String id = v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
			System.out.println(indent + v.getClass().getSimpleName() + id + " \"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ImageView) {
			System.out.println(indent + "ImageView " + (((ImageView) v).getDrawable() instanceof BitmapDrawable ? "[icon]" : "[empty]"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
