package com.rensario.cmeplayer_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubs.MediaStoreProvider;

/**
 * Runs the app as the phone does: the stand-ins registered, MainActivity started by the launcher,
 * and each further screen started from the intent that the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	protected ActivityController<MainActivity> launch;
	protected MainActivity main;

	@Before
	public void phone() {
		StandInServer.paid = false;
		StandInServer.memLevel = "0";
		StandInServer.loginCode = StandInServer.SUCCESS;
		MainActivity.userLevel = "0";
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	protected MainActivity startMain() {
		launch = Robolectric.buildActivity(MainActivity.class).setup();
		main = launch.get();
		idle();
		return main;
	}

	/** Starts the screen that the app asked for last, which must be a cls. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads run until done holds, for five seconds at most. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * Waits, without running the main looper, until no thread runs code of a class whose name
	 * starts with prefix; false if one still does after five seconds.
	 */
	protected static boolean quiet(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			boolean busy = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					busy |= frame.getClassName().startsWith(prefix);
				}
			}
			if (!busy) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** The view under root that shows text. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static void click(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps item i of the latest dialog's list. */
	protected static void choose(int i) {
		shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	/** Taps a button (DialogInterface.BUTTON_...) of the latest dialog. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** The texts of the rows of a list, each row's texts joined with "|". */
	protected static String rows(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			all.append(i == 0 ? "" : "\n").append(texts(row));
		}
		return all.toString();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			all.append(all.length() > 0 && text.length() > 0 ? "|" : "").append(text);
		}
		return all.toString();
	}
}
