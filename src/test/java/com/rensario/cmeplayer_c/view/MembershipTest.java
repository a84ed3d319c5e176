/*
 * Robolectric tests of the VIP and monthly-package screens, steered by the static fields of
 * StandInServer that Screens resets before each test. vip() sets a member level, starts the app,
 * waits until MainActivity.userLevel has that value and opens VipActivity from the settings icon;
 * month() goes on to MonthInfoActivity and waits for its song list. The tests check dialogs,
 * toasts, started intents and DownloadManager requests as Robolectric's shadows record them.
 */
package com.rensario.cmeplayer_c.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.StandInServer;
import com.rensario.cmeplayer_c.MainActivity;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MembershipTest extends Screens {

	/** Starts the app for a user of the given member level and opens the VIP screen. */
	private VipActivity vip(final String level) throws Exception {
		// The level must be set before startMain, since the login runs during that start.
		StandInServer.memLevel = level;
		startMain();
		// userLevel changes only after the login finishes off the main thread, so VipActivity is
		// opened only once it matches the level asked for.
		waitFor(() -> MainActivity.userLevel.equals(level));
		main.findViewById(R.id.imgSetting).performClick();
		return next(VipActivity.class);
	}

	private static String member(VipActivity vip) {
		return ((TextView) vip.findViewById(R.id.tvVipMember)).getText().toString();
	}

	@Test
	public void vipScreenShowsTheMemberLevel() throws Exception {
		// Levels 0, 1 and 3 must give three different labels; each call starts a new MainActivity.
		assertEquals("开通会员", member(vip("0")));
		assertEquals("普通会员", member(vip("1")));
		assertEquals("特级会员", member(vip("3")));
	}

	@Test
	public void openingAMembershipNeedsPaymentAndMembersAreTold() throws Exception {
		VipActivity vip = vip("0");
		vip.findViewById(R.id.tvVipMember).performClick();
		// With paid false the order at level 0 answers off the main thread, so the test polls for
		// the dialog before reading its title and message.
		waitFor(() -> dialog() != null);
		assertEquals("开通会员", shadowOf(dialog()).getTitle());
		assertEquals("未付费，订购未完成", shadowOf(dialog()).getMessage());
		// At level 2 no order is tried; a toast says the membership is already open.
		vip = vip("2");
		vip.findViewById(R.id.tvVipMember).performClick();
		assertEquals("已经开通高级会员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void miguLinkOpensTheBrowser() throws Exception {
		VipActivity vip = vip("0");
		vip.findViewById(R.id.tvVipMigu).performClick();
		// The activity's shadow records the browser intent instead of starting it.
		Intent browser = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://wm.10086.cn/view/wap/musicindex.do?"));
	}

	@Test
	public void exitFinishesThisAndTheMainScreenWhenConfirmed() throws Exception {
		VipActivity vip = vip("0");
		// Exit asks first; the negative button keeps VipActivity open.
		vip.findViewById(R.id.tvVipExit).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(vip.isFinishing());
		vip.findViewById(R.id.tvVipExit).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(vip.isFinishing());
		// The positive button must finish the MainActivity behind it as well.
		assertTrue(main.isFinishing());
	}

	private MonthInfoActivity month() throws Exception {
		VipActivity vip = vip("0");
		vip.findViewById(R.id.tvVipMonth).performClick();
		final MonthInfoActivity month = next(MonthInfoActivity.class);
		// The list fills off the main thread, so the wait ends once the adapter has a row.
		waitFor(() -> songs(month).getAdapter().getCount() > 0);
		return month;
	}

	private static ListView songs(MonthInfoActivity month) {
		return month.findViewById(R.id.mlist);
	}

	@Test
	public void monthlyPackageShowsItsSongsFromTheRawFile() throws Exception {
		MonthInfoActivity month = month();
		assertEquals("漫友歌曲包", ((TextView) month.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(month.getString(R.string.b3), ((TextView) month.findViewById(R.id.tv_des)).getText().toString());
		// Each row reads as title, singer and the download button's text.
		assertEquals("星光旅途|林小雨|下载\n蓝色约定|陈晨|下载\n风之少年|王一凡|下载\n夏日回忆|李可|下载\n勇者之歌|张天|下载",
				rows(songs(month)));
	}

	@Test
	public void orderingAsksTwiceThenNeedsPayment() throws Exception {
		MonthInfoActivity month = month();
		click(month, "订购");
		// The first confirm shows the package name and price.
		assertEquals("欢迎订购漫友歌曲包\n价格：10元/月", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The second step is a list: item 1 shows no toast, while item 0 tries to pay and, with
		// paid false, gets the unpaid toast.
		choose(1);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		click(month, "订购");
		press(DialogInterface.BUTTON_POSITIVE);
		choose(0);
		assertEquals("未付费，订购未完成", ShadowToast.getTextOfLatestToast());
	}

	/** Taps song 0's download button and item which of its menu, and waits for the SDK's answer. */
	private void download(MonthInfoActivity month, int which) throws Exception {
		// Cleared first, so the wait below ends on this download's toast and not an older one.
		ShadowToast.reset();
		ListView list = songs(month);
		// The button lives in a row view, so getView builds row 0 to reach and click it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download).performClick();
		choose(which);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void songDownloadsNeedPaymentThenAskForTheRingOrSong() throws Exception {
		MonthInfoActivity month = month();
		// With paid false the first try is refused.
		download(month, 0);
		assertEquals("未付费，订购未完成", ShadowToast.getTextOfLatestToast());
		// With paid true the order goes through; then item 1 must queue two DownloadManager
		// requests, the ring first and the song second.
		StandInServer.paid = true;
		download(month, 0);
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		download(month, 1);
		DownloadManager downloads = (DownloadManager) month.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://localhost/cp/YOUR_CP_SERVICE_ID/ring/60090200000001",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals("http://localhost/cp/YOUR_CP_SERVICE_ID/song/60090200000011",
				shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
		// No inner class of MonthInfoActivity may still be running on any thread afterwards.
		assertTrue(quiet(MonthInfoActivity.class.getName() + "$"));
	}

	@Test
	public void unsubscribeShowsTheHint() throws Exception {
		// Unsubscribing only shows a hint toast.
		click(month(), "退订");
		assertEquals("请发送0000到10086退订", ShadowToast.getTextOfLatestToast());
	}
}
