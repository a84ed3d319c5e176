/*
 * Robolectric tests of the main screen as started by Screens.startMain: the three-page ViewPager
 * and its tab colours, the Back-key exit dialog, the login paths picked by StandInServer fields,
 * and the buttons that start VipActivity, SearchActivity and MonthInfoActivity. Every helper here
 * reads the main field, so startMain must run before it. Work that the app does off the main
 * thread is awaited with waitFor or quiet from Screens.
 */
package com.rensario.cmeplayer_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cmsc.cmmusic.common.StandInServer;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.rensario.cmeplayer_c.view.MonthInfoActivity;
import com.rensario.cmeplayer_c.view.MusicFragment;
import com.rensario.cmeplayer_c.view.MyFragment;
import com.rensario.cmeplayer_c.view.SearchActivity;
import com.rensario.cmeplayer_c.view.VipActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends Screens {

	private ViewPager pager() {
		return main.findViewById(R.id.viewpager);
	}

	/**
	 * Reads the text colour a tab shows right now, after any recolouring has run.
	 */
	private int colour(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Checks both tabs, so a pair left unchanged or swapped fails.
	 */
	private void assertSelected(int selected, int other) {
		assertEquals(main.getResources().getColor(R.color.main_font), colour(selected));
		assertEquals(main.getResources().getColor(R.color.main_font_black), colour(other));
	}

	@Test
	public void opensOnMyPageWithThreePages() {
		startMain();
		assertEquals(0, pager().getCurrentItem());
		assertEquals(3, pager().getAdapter().getCount());
		assertTrue(((FragmentPagerAdapter) pager().getAdapter()).getItem(0) instanceof MyFragment);
		assertSelected(R.id.btnMy, R.id.btnMusic);
	}

	@Test
	public void tabsAndSwipesChangePageAndColours() {
		startMain();
		main.findViewById(R.id.btnMusic).performClick();
		assertEquals(1, pager().getCurrentItem());
		assertTrue(((FragmentPagerAdapter) pager().getAdapter()).getItem(1) instanceof MusicFragment);
		assertSelected(R.id.btnMusic, R.id.btnMy);
		main.findViewById(R.id.btnMy).performClick();
		assertEquals(0, pager().getCurrentItem());
		assertSelected(R.id.btnMy, R.id.btnMusic);
		// Moving the pager itself, not tapping a tab, checks that a swipe also recolours the tabs;
		// idle runs the queued main-looper work before the colours are read.
		pager().setCurrentItem(1);
		idle();
		assertSelected(R.id.btnMusic, R.id.btnMy);
	}

	@Test
	public void backAsksAndOnlyConfirmFinishes() {
		startMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only asks; the negative button must leave the activity running, and only
		// a second Back with the positive button finishes it.
		assertEquals("确定要退出吗?", shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void otherSimsLogInBySmsAndAFailedLoginIsShown() throws Exception {
		// The first start uses the SUCCESS login code set in Screens.phone and must show no
		// dialog.
		startMain();
		assertNull(dialog());
		StandInServer.loginCode = "100002";
		StandInServer.memLevel = "2";
		// A second start with another login code and member level 2 must show an SMS login dialog
		// that carries the code.
		startMain();
		assertEquals("登陆", shadowOf(dialog()).getTitle());
		assertEquals("短信登录：100002", shadowOf(dialog()).getMessage());
		// userLevel changes only after the login finishes off the main thread, hence the polling.
		waitFor(() -> MainActivity.userLevel.equals("2"));
	}

	@Test
	public void cmccSimSetsUpTheEnvironmentAndExitEndsIt() throws Exception {
		// Makes the telephony shadow report this subscriber id, which takes the SIM path other
		// than the previous test's.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460071234567890");
		InitCmmInterface.exitApp(context);
		StandInServer.loginCode = "100002";
		startMain();
		// initCheck must read "0" once the start's setup is done and "1" after the activity is
		// destroyed.
		waitFor(() -> InitCmmInterface.initCheck(context).equals("0"));
		// The "$" prefix matches MainActivity's inner classes, so no such code may still be
		// running on any thread.
		assertTrue(quiet(MainActivity.class.getName() + "$"));
		assertNull(dialog());
		launch.destroy();
		assertEquals("1", InitCmmInterface.initCheck(context));
	}

	@Test
	public void settingAndSearchOpenTheirScreens() {
		startMain();
		main.findViewById(R.id.imgSetting).performClick();
		next(VipActivity.class);
		main.findViewById(R.id.imgSearch).performClick();
		next(SearchActivity.class);
	}

	@Test
	public void monthPageOffersOpenTheMonthlyPackage() {
		startMain();
		pager().setCurrentItem(2);
		idle();
		// Each offer must start MonthInfoActivity with an "index" extra equal to its place here, 0
		// to 3.
		int[] offers = { R.id.tvMonth0, R.id.tvMonth1, R.id.tvMonth2, R.id.tvMonth3 };
		for (int i = 0; i < 4; i++) {
			main.findViewById(offers[i]).performClick();
			assertEquals(i, next(MonthInfoActivity.class).getIntent().getIntExtra("index", -1));
		}
	}
}
