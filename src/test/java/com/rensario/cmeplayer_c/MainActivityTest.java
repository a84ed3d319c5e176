package com.rensario.cmeplayer_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cmsc.cmmusic.common.StandInServer;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.rensario.cmeplayer_c.view.MonthFragment;
import com.rensario.cmeplayer_c.view.MonthInfoActivity;
import com.rensario.cmeplayer_c.view.MusicFragment;
import com.rensario.cmeplayer_c.view.MyFragment;
import com.rensario.cmeplayer_c.view.SearchActivity;
import com.rensario.cmeplayer_c.view.VipActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends Screens {

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.viewpager);
	}

	private int colour(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	private void assertSelected(int selected, int other) {
		assertEquals(main.getResources().getColor(R.color.main_font), colour(selected));
		assertEquals(main.getResources().getColor(R.color.main_font_black), colour(other));
	}

	@Test
	public void opensOnMyPageWithThreePages() {
		startMain();
		assertEquals(0, pager().getCurrentItem());
		assertEquals(3, pager().getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(0) instanceof MyFragment);
		assertSelected(R.id.btnMy, R.id.btnMusic);
	}

	@Test
	public void tabsAndSwipesChangePageAndColours() {
		startMain();
		main.findViewById(R.id.btnMusic).performClick();
		assertEquals(1, pager().getCurrentItem());
		assertSelected(R.id.btnMusic, R.id.btnMy);
		main.findViewById(R.id.btnMy).performClick();
		assertEquals(0, pager().getCurrentItem());
		assertSelected(R.id.btnMy, R.id.btnMusic);
		pager().setCurrentItem(1);
		idle();
		assertSelected(R.id.btnMusic, R.id.btnMy);
	}
}
