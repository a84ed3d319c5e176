/*
 * Drives the app's online screens end to end against a local catalogue: each test starts on the
 * main screen, opens a chart, search or player screen and checks what it shows. Before each test,
 * a loopback HTTP server starts to serve a picture and lyrics. Song durations are registered with
 * ShadowMediaPlayer, and the cmmusic.catalogue property points at a JSON file of 26 songs, which
 * StandInServer rereads on every query. Chart 113 holds songs 1 to 25, so its first page shows 20
 * songs plus a load-more row. Billing answers depend on the static StandInServer.paid flag.
 */
package com.rensario.cmeplayer_c.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmsc.cmmusic.common.StandInServer;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.Screens;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

public class OnlineMusicTest extends Screens {
	/**
	 * Created fresh for each test and stopped after it; address is its base URL, which every
	 * catalogue entry embeds.
	 */
	private HttpServer server;
	private String address;

	/** Serves a picture and lyrics on loopback, and a catalogue of 25 songs of chart 113 and one of 114. */
	@Before
	public void catalogue() throws Exception {
		final byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/img.png").toPath());
		// Two lyric lines: the first at 0 s, the second tagged at both 1 s and 3 s, so the lyric
		// view should switch once playback passes one second.
		final byte[] lyrics = "[00:00.00]第一句\n[00:01.00][00:03.00]第二句\n".getBytes("UTF-8");
		// Port 0 lets the system pick a free port; the real one is read back after start to build
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Any path starting with /pic gets the picture; every other path, /lrc included, gets
			// the lyrics bytes.
			byte[] body = exchange.getRequestURI().getPath().startsWith("/pic") ? picture : lyrics;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		JSONArray songs = new JSONArray();
		// Song i is sung by 歌手甲 when i is odd and by 歌手乙 when even; only song 1 has an album
		// picture, only songs 1 and 2 have lyrics, and only song 26 sits in chart 114.
		for (int i = 1; i <= 26; i++) {
			songs.put(new JSONObject().put("musicId", "m" + i).put("songName", "歌" + i)
					.put("singerName", i % 2 == 0 ? "歌手乙" : "歌手甲").put("singerPicDir", address + "/pic")
					.put("albumPicDir", i == 1 ? address + "/pic" : "").put("lrcDir", i < 3 ? address + "/lrc" : "")
					.put("songListenDir", address + "/song/" + i).put("crbtListenDir", address + "/crbt/" + i)
					.put("ringListenDir", address + "/ring/" + i)
					.put("charts", new JSONArray().put(i == 26 ? "114" : "113")));
			// Song i lasts 200000 + i*1000 ms, so song 1 is 201000 ms, shown as 3:21, and song 2
			// is 202000 ms, 3:22; the tests tell which song loaded by this end time.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address + "/song/" + i),
					new ShadowMediaPlayer.MediaInfo(200000 + i * 1000, 0));
		}
		// Only song 1's previews get durations: the crbt preview 30 s (0:30) and the ring 20 s
		// (0:20).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address + "/crbt/1"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address + "/ring/1"), new ShadowMediaPlayer.MediaInfo(20000, 0));
		File file = File.createTempFile("catalogue", ".json");
		Files.write(file.toPath(), songs.toString().getBytes("UTF-8"));
		// The catalogue is read again on each query, so a test may repoint this property before
		// opening a screen.
		System.setProperty("cmmusic.catalogue", file.getPath());
	}

	@After
	public void stopServer() {
		// Delay 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	/** Opens a chart of the Music page and waits for its first page. */
	private MusicInfoActivity chart(int entry) throws Exception {
		startMain();
		main.findViewById(R.id.btnMusic).performClick();
		main.findViewById(entry).performClick();
		final MusicInfoActivity screen = next(MusicInfoActivity.class);
		// The rows include the load-more footer, so a count above one means songs have arrived.
		waitFor(() -> list(screen).getAdapter().getCount() > 1);
		return screen;
	}

	private static ListView list(MusicInfoActivity screen) {
		return screen.findViewById(R.id.lvMusicInfo);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void chartsListTwentyAPageWithPicturesUntilNoMore() throws Exception {
		final MusicInfoActivity screen = chart(R.id.tvMusicRank);
		assertEquals("榜单", text(screen, R.id.tvMusicTitle));
		final ListView list = list(screen);
		// The 20 songs of the first page plus the load-more row.
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(rows(list).startsWith("歌1|歌手甲\n歌2|歌手乙\n"));
		final ImageView picture = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.singer_pic);
		// The row starts with the background drawable and swaps it for the downloaded picture once
		// it arrives.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.background);
		assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		android.view.View more = list.getAdapter().getView(20, null, list);
		// Two quick taps must ask for page 2 only once: afterwards there are 25 songs plus the
		// footer, not a doubled second page.
		more.performClick();
		more.performClick();
		assertTrue(quiet(MusicInfoActivity.class.getName() + "$"));
		// The page loads off the click, so the count is still 21 until the queued work runs.
		assertEquals(21, list.getAdapter().getCount());
		idle();
		assertEquals(26, list.getAdapter().getCount());
		assertEquals(1, list.getFooterViewsCount());
		// Tapping the footer again asks for page 3; from = (3-1)*20 = 40 is past the 25 songs, so
		// the answer has no list, the footer goes and 25 rows remain.
		list.getAdapter().getView(25, null, list).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(25, list.getAdapter().getCount());
		MusicInfoActivity hot = chart(R.id.tvMusicHot);
		assertEquals("金曲", text(hot, R.id.tvMusicTitle));
		// Chart 114 holds only song 26, which still gets a load-more row.
		assertEquals("歌26|歌手乙\n加载更多", rows(list(hot)));
	}

	@Test
	public void withoutACatalogueTheListIsHidden() throws Exception {
		// A missing file makes StandInServer.songs return null, so the query answers null and the
		// screen hides its list.
		System.setProperty("cmmusic.catalogue", "missing.json");
		startMain();
		main.findViewById(R.id.tvMusicPop).performClick();
		final MusicInfoActivity screen = next(MusicInfoActivity.class);
		assertEquals("流行", text(screen, R.id.tvMusicTitle));
		waitFor(() -> list(screen).getVisibility() == android.view.View.GONE);
	}

	@Test
	public void searchListsMatchesAndAsksForAKeyword() throws Exception {
		startMain();
		main.findViewById(R.id.imgSearch).performClick();
		SearchActivity search = next(SearchActivity.class);
		click(search, "搜索");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.et_search)).setText("歌2");
		click(search, "搜索");
		assertTrue(search.isFinishing());
		final MusicInfoActivity found = next(MusicInfoActivity.class);
		assertEquals("搜索", text(found, R.id.tvMusicTitle));
		// Songs whose name holds 歌2 are 歌2 and 歌20 to 歌26: eight songs plus the footer. No singer
		// name matches.
		waitFor(() -> list(found).getAdapter().getCount() == 9);
		assertTrue(rows(list(found)).startsWith("歌2|歌手乙\n歌20|歌手乙\n"));
	}

	/** Taps song i of chart 113 and waits until it plays. */
	private MusicPlayActivity play(int i) throws Exception {
		MusicInfoActivity screen = chart(R.id.tvMusicRank);
		// Position and id are both i, so i is zero-based: play(0) is song 1.
		list(screen).performItemClick(null, i, i);
		final MusicPlayActivity player = next(MusicPlayActivity.class);
		// 0:00 shows until the player is prepared and reports the song's duration.
		waitFor(() -> !text(player, R.id.end_time).equals("0:00"));
		return player;
	}

	private static int icon(MusicPlayActivity player) {
		// The play button's background marks the state: stop_ico4 while playing, suspended_ico4
		// while paused.
		return shadowOf(player.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playerPlaysPausesAndMovesThroughTheList() throws Exception {
		final MusicPlayActivity player = play(0);
		assertEquals("歌1", text(player, R.id.tvMusicPlayerSongName));
		assertEquals("歌手甲", text(player, R.id.tvMusicPlayerSingerName));
		assertEquals("3:21", text(player, R.id.end_time));
		assertEquals(201000, ((android.widget.SeekBar) player.findViewById(R.id.seekbar_a)).getMax());
		assertEquals(R.drawable.stop_ico4, icon(player));
		final ImageView picture = player.findViewById(R.id.imgMusicPlayBackground);
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		player.findViewById(R.id.btn_play).performClick();
		assertEquals(R.drawable.suspended_ico4, icon(player));
		player.findViewById(R.id.btn_play).performClick();
		assertEquals(R.drawable.stop_ico4, icon(player));
		player.findViewById(R.id.next).performClick();
		waitFor(() -> text(player, R.id.end_time).equals("3:22"));
		assertEquals("歌2", text(player, R.id.tvMusicPlayerSongName));
		// Song 2 has no album picture, so the screen falls back to the img drawable.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.img);
		player.findViewById(R.id.pre).performClick();
		waitFor(() -> text(player, R.id.end_time).equals("3:21"));
		// Song 20 is the last of the loaded first page, so there is no next song and the screen
		// stays on it.
		MusicPlayActivity last = play(19);
		last.findViewById(R.id.next).performClick();
		assertEquals("没有下一首", ShadowToast.getTextOfLatestToast());
		assertEquals("歌20", text(last, R.id.tvMusicPlayerSongName));
		MusicPlayActivity plain = play(2);
		SeekBar bar = plain.findViewById(R.id.seekbar_a);
		plain.findViewById(R.id.btn_play).performClick();
		// Pause for 300 ms, then resume; progress must keep growing afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		plain.findViewById(R.id.btn_play).performClick();
		int at = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(bar.getProgress() > at);
	}

	@Test
	public void aSongThatCannotBeLoadedSaysSo() throws Exception {
		// Song 3's data source throws on load, which must end in the failure toast with the
		// progress dialog closed.
		ShadowMediaPlayer.addException(DataSource.toDataSource(address + "/song/3"), new IOException());
		list(chart(R.id.tvMusicRank)).performItemClick(null, 2, 2);
		next(MusicPlayActivity.class);
		waitFor(() -> "加载歌曲失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lyricsAreDownloadedAndFollowThePlayingPosition() throws Exception {
		final MusicPlayActivity player = play(0);
		final TextView lyric = player.findViewById(R.id.mylrc);
		waitFor(() -> lyric.getText().toString().equals("第一句"));
		// temp_lrc is static, hence get(null); it names the file where the downloaded lyrics were
		// saved.
		Field lrc = MusicPlayActivity.class.getDeclaredField("temp_lrc");
		lrc.setAccessible(true);
		assertTrue(((String) lrc.get(null)).endsWith("/temp.lrc"));
		assertTrue(new String(Files.readAllBytes(new File((String) lrc.get(null)).toPath()), "UTF-8").startsWith("[00:00.00]第一句"));
		// Past 1 s, the second line's first tag applies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(() -> lyric.getText().toString().equals("第二句"));
	}

	@Test
	public void ringPreviewsPlayTheRingAddresses() throws Exception {
		final MusicPlayActivity player = play(0);
		player.findViewById(R.id.rl_listen).performClick();
		idle();
		// Item 0 plays the crbt preview (30 s), item 1 the ring (20 s).
		choose(0);
		waitFor(() -> text(player, R.id.end_time).equals("0:30"));
		player.findViewById(R.id.rl_listen).performClick();
		idle();
		choose(1);
		waitFor(() -> text(player, R.id.end_time).equals("0:20"));
	}

	@Test
	public void shareOpensTheSmsComposer() throws Exception {
		MusicPlayActivity player = play(0);
		player.findViewById(R.id.rl_share).performClick();
		idle();
		Intent sms = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body quotes song 1's crbtListenDir.
		assertEquals("彩铃(歌1),试听地址:" + address + "/crbt/1,快去听听哦。", sms.getStringExtra("sms_body"));
	}

	/** Asks for the ring (0) or full song (1) download of the playing song. */
	private void download(MusicPlayActivity player, int which) {
		player.findViewById(R.id.rl_down).performClick();
		idle();
		// After which picks ring or full song, choose(0) takes the first option of the dialog that
		// follows.
		choose(which);
		choose(0);
	}

	@Test
	public void downloadsNeedPaymentThenGoIntoDownloads() throws Exception {
		MusicPlayActivity player = play(0);
		download(player, 0);
		// While unpaid, the order answers code 300002 with this message and no download request is
		// made.
		assertEquals("未付费，订购未完成", shadowOf(dialog()).getMessage());
		download(player, 1);
		assertEquals("未付费，订购未完成", shadowOf(dialog()).getMessage());
		DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(downloads).getRequestCount());
		// From here the order succeeds and returns the catalogue address of song m1.
		StandInServer.paid = true;
		download(player, 0);
		download(player, 1);
		assertEquals(2, shadowOf(downloads).getRequestCount());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("订购成功"));
		String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
		// The ring request uses m1's ringListenDir and is saved in public Downloads under the song
		// name with 振铃 added.
		assertEquals(address + "/ring/1", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals(folder + "/歌1(振铃).mp3", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
		assertEquals(address + "/song/1", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
	}
}
