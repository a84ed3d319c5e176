/*
 * Robolectric tests of the local library: songs are inserted into the media store provider that
 * Screens registers, then entries of the My page open MyDownloadActivity, ArtistActivity,
 * AlbumActivity or FolderActivity, and their rows are compared as text via Screens.rows. Further
 * tests tap a song row and pick from the menu dialogs to play in the bottom bar, keep the recent
 * list in SharedPreferences, set ringtones and delete. Song lists fill off the main thread, so
 * songs() waits for the progress view to hide before any row is read.
 */
package com.rensario.cmeplayer_c.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.Screens;
import com.rensario.cmeplayer_c.model.MusicType;
import com.rensario.cmeplayer_c.util.MusicUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.MediaStoreProvider;

public class LocalLibraryTest extends Screens {

	/** A song in the media store; its file exists unless the folder is null. */
	private String song(String folder, String name, String artist, String album, int ms) throws Exception {
		// A null folder gives a path under "gone" whose file is never created, so the store has a
		// row for a missing file.
		File file = new File(Environment.getExternalStorageDirectory(), (folder == null ? "gone" : folder) + "/" + name);
		if (folder != null) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DURATION, ms);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// Gives ShadowMediaPlayer media info for this path, so a MediaPlayer set to it can play
		// under Robolectric; the same ms is the DURATION column.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return file.getPath();
	}

	/** The names of the songs that MusicUtil.getMusicList finds by type and value. */
	private String listed(int type, String value) {
		StringBuilder names = new StringBuilder();
		// Calls MusicUtil.getMusicList directly, with no screen, and joins the "name" values with
		// spaces; trim drops the last space, and no songs gives an empty string.
		for (Map<String, String> song : MusicUtil.getMusicList(RuntimeEnvironment.getApplication(), type, value)) {
			names.append(song.get("name")).append(' ');
		}
		return names.toString().trim();
	}

	/** Opens an entry of the My page. */
	private <T extends android.app.Activity> T open(int entry, Class<T> screen) {
		// Each call starts a new MainActivity and replaces main, so one test can open several
		// entries.
		startMain();
		main.findViewById(entry).performClick();
		return next(screen);
	}

	private ListView songs(final MyDownloadActivity screen) throws Exception {
		final ListView list = screen.findViewById(R.id.lvMyDownload);
		// The pb view turning GONE marks the end of loading; rows read before it could come from
		// an empty adapter.
		waitFor(() -> screen.findViewById(R.id.pb).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void myMusicListsSongsWhoseFileExists() throws Exception {
		MyDownloadActivity screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		songs(screen);
		// With nothing inserted yet, tv_empty must hold the empty-list text.
		assertEquals("暂无歌曲", ((android.widget.TextView) screen.findViewById(R.id.tv_empty)).getText().toString());
		song("Music", "a.mp3", "歌手甲", "专辑一", 205000);
		// b.mp3 has a store row but no file and must not be listed.
		song(null, "b.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "c.mp3", "歌手乙", "专辑二", 59999);
		screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		// Durations are cut, not rounded: 205000 ms is 205 s, shown as 3:25, and 59999 ms is 59 s,
		// shown as 0:59.
		assertEquals("a.mp3|歌手甲|3:25\nc.mp3|歌手乙|0:59", rows(songs(screen)));
	}

	@Test
	public void artistsListTheirSongsAndTheUnknownOne() throws Exception {
		song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "b.mp3", "歌手甲", "专辑一", 1000);
		// A null artist goes into the unknown-artist row, while its own song row shows
		// "<unknown>".
		song("Music", "c.mp3", null, "专辑二", 1000);
		ArtistActivity artists = open(R.id.tvMySinger, ArtistActivity.class);
		ListView list = artists.findViewById(R.id.lvArtist);
		// Each row is the artist and its song count; the artist with two songs comes first.
		assertEquals("歌手甲|2\n未知艺术家|1", rows(list));
		// Taps row 1, the unknown artist, which must list only c.mp3.
		list.performItemClick(null, 1, 1);
		assertEquals("c.mp3|<unknown>|0:01", rows(songs(next(MyDownloadActivity.class))));
		list.performItemClick(null, 0, 0);
		assertEquals("a.mp3|歌手甲|0:01\nb.mp3|歌手甲|0:01", rows(songs(next(MyDownloadActivity.class))));
	}

	@Test
	public void albumsListTheirSongs() throws Exception {
		song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "b.mp3", "歌手乙", "专辑二", 1000);
		song("Music", "c.mp3", "歌手甲", "专辑一", 1000);
		AlbumActivity albums = open(R.id.tvMyAlbum, AlbumActivity.class);
		ListView list = albums.findViewById(R.id.lvAlbum);
		assertEquals("专辑一|2\n专辑二|1", rows(list));
		// Row 1 is the album with only b.mp3.
		list.performItemClick(null, 1, 1);
		assertEquals("b.mp3|歌手乙|0:01", rows(songs(next(MyDownloadActivity.class))));
		// The album id is read from the adapter's row map, the same value AlbumActivity sends as
		// music_key; filtering by it must give a and c.
		assertEquals("a.mp3 c.mp3", listed(MusicType.Album, ((Map<?, ?>) list.getAdapter().getItem(0)).get("id").toString()));
	}

	@Test
	public void foldersListTheirSongs() throws Exception {
		song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		song("Music/Live", "b.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "c.mp3", "歌手甲", "专辑一", 1000);
		FolderActivity folders = open(R.id.tvMyFolder, FolderActivity.class);
		ListView list = folders.findViewById(R.id.lvFolder);
		File root = Environment.getExternalStorageDirectory();
		// Each folder row shows the last path segment and the full path, and the nested Music/Live
		// is a row of its own.
		assertEquals("Music|" + root + "/Music\nLive|" + root + "/Music/Live", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals("a.mp3|歌手甲|0:01\nc.mp3|歌手甲|0:01", rows(songs(next(MyDownloadActivity.class))));
		// A folder filter takes only songs directly in that folder, so b in Music/Live is left
		// out.
		assertEquals("a.mp3 c.mp3", listed(MusicType.Folder, root + "/Music"));
	}

	@Test
	public void aReloadThatFindsNoSongsEmptiesTheList() throws Exception {
		String a = song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		// Built with no intent, so the screen lists all songs.
		ActivityController<MyDownloadActivity> screen = Robolectric.buildActivity(MyDownloadActivity.class).setup();
		ListView list = songs(screen.get());
		assertEquals(1, list.getCount());
		new File(a).delete();
		// Pausing and resuming makes the screen load again; with the file gone, the row must go
		// and the empty view must show.
		screen.pause().resume();
		songs(screen.get());
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	private String recent(MyDownloadActivity screen) throws Exception {
		// The recent list is a JSON array under key "recent_list" in preferences of the same name,
		// newest first; names are joined with spaces.
		String json = screen.getSharedPreferences("recent_list", 0).getString("recent_list", "[]");
		StringBuilder names = new StringBuilder();
		org.json.JSONArray array = new org.json.JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			names.append(array.getJSONObject(i).getString("name")).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void previewPlaysInTheBarWrapsRoundAndRemembersRecentSongs() throws Exception {
		song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "b.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "c.mp3", "歌手甲", "专辑一", 1000);
		MyDownloadActivity screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		// Taps b, then menu item 0 plays it and shows the bom bar.
		songs(screen).performItemClick(null, 1, 1);
		choose(0);
		View bar = screen.findViewById(R.id.bom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(recent(screen).startsWith("b.mp3"));
		// From b, next goes to c and then wraps past the end to a, so the newest-first list starts
		// a c b.
		screen.findViewById(R.id.next).performClick();
		screen.findViewById(R.id.next).performClick();
		assertTrue(recent(screen).startsWith("a.mp3 c.mp3 b.mp3"));
		// From a, pre wraps back to c; the list becomes c a b, so c is moved to the front, not
		// added twice, which substring(0, 17) checks over three five-letter names and two spaces.
		screen.findViewById(R.id.pre).performClick();
		assertEquals("c.mp3 a.mp3 b.mp3", recent(screen).substring(0, 17));
		// Pressing btn_play here hides the bar.
		screen.findViewById(R.id.btn_play).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		// With 43 songs in all, 40 steps of next play 41 different songs, more than the list may
		// keep.
		for (int i = 0; i < 40; i++) {
			song("Many", i + ".mp3", "歌手丙", "专辑三", 1000);
		}
		screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		songs(screen).performItemClick(null, 0, 0);
		choose(0);
		for (int i = 0; i < 40; i++) {
			screen.findViewById(R.id.next).performClick();
		}
		// The recent list keeps only 30 names.
		assertEquals(30, recent(screen).split(" ").length);
	}

	@Test
	public void recentSongsSavedBeforeARestartAreKept() throws Exception {
		song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		// recentList is a static field read with get(null), so it can hold songs from earlier
		// tests; clearing it leaves the saved preference as the only source.
		Field recentList = MyDownloadActivity.class.getDeclaredField("recentList");
		recentList.setAccessible(true);
		((List<?>) recentList.get(null)).clear();
		RuntimeEnvironment.getApplication().getSharedPreferences("recent_list", 0).edit()
				.putString("recent_list", "[{\"name\":\"old.mp3\",\"path\":\"/old.mp3\"}]").commit();
		MyDownloadActivity screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		songs(screen).performItemClick(null, 0, 0);
		choose(0);
		// The played a comes before old.mp3, so the saved list was read back and kept behind the
		// new song.
		assertEquals("a.mp3 old.mp3", recent(screen));
	}

	/** A media store that takes no new rows. */
	public static class Refusing extends MediaStoreProvider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	/**
	 * The _id of the last store row for path whose given flag column is 1, or -1 if there is none.
	 */
	private int flagged(String path, String column) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				"_data=? and " + column + "=1", new String[] { path }, null);
		// Moving to the last row picks the newest matching row when there is more than one.
		cursor.moveToLast();
		int id = cursor.getCount() == 0 ? -1 : cursor.getInt(0);
		cursor.close();
		return id;
	}

	@Test
	public void setsCallRingtoneAndNotificationTone() throws Exception {
		String path = song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		MyDownloadActivity screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		songs(screen).performItemClick(null, 0, 0);
		// Item 1 opens the tone menu and its item 0 sets the call ringtone; the system setting
		// must end with the id of a row flagged IS_RINGTONE.
		choose(1);
		choose(0);
		String ringtone = Settings.System.getString(screen.getContentResolver(), Settings.System.RINGTONE);
		// With no flagged row, flagged gives -1 and the check against "/-1" fails.
		assertTrue(ringtone.endsWith("/" + flagged(path, MediaStore.Audio.Media.IS_RINGTONE)));
		songs(screen).performItemClick(null, 0, 0);
		choose(1);
		// Item 1 of the tone menu sets the notification sound instead.
		choose(1);
		String tone = Settings.System.getString(screen.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertTrue(tone.endsWith("/" + flagged(path, MediaStore.Audio.Media.IS_NOTIFICATION)));
		// Swapping in Refusing makes inserts fail; each attempt must show its failure toast and
		// leave the earlier setting as it was.
		Robolectric.setupContentProvider(Refusing.class, "media");
		songs(screen).performItemClick(null, 0, 0);
		choose(1);
		choose(0);
		assertEquals("来电铃声设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals(ringtone, Settings.System.getString(screen.getContentResolver(), Settings.System.RINGTONE));
		songs(screen).performItemClick(null, 0, 0);
		choose(1);
		choose(1);
		assertEquals("消息铃声设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals(tone, Settings.System.getString(screen.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
	}

	@Test
	public void deleteRemovesTheFileAndItsRowOnlyWhenConfirmed() throws Exception {
		String a = song("Music", "a.mp3", "歌手甲", "专辑一", 1000);
		song("Music", "b.mp3", "歌手甲", "专辑一", 1000);
		MyDownloadActivity screen = open(R.id.tvMyMusic, MyDownloadActivity.class);
		ListView list = songs(screen);
		list.performItemClick(null, 0, 0);
		// Item 2 is delete, which asks first; the negative button must keep the file.
		choose(2);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(a).exists());
		list.performItemClick(null, 0, 0);
		choose(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(a).exists());
		// The same list view drops the deleted row without reopening the screen.
		assertEquals("b.mp3|歌手甲|0:01", rows(list));
	}
}
