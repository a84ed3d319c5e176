/*
 * Lists audio files from the device media store, optionally narrowed to one album, artist or
 * folder, and lets the user preview each one, set it as ringtone or notification sound, or delete
 * it. onResume starts a background thread running getSongRunnable, which queries the store,
 * filters the rows and posts them to the UI thread, where they replace maps, the list the adapter
 * shows. Previewing sets cur_pos and calls playCurPos, which plays that file with the one shared
 * MediaPlayer and records it in recentList, saved as a JSON array in shared preferences. The
 * bottom bar's previous and next buttons move cur_pos through maps with wrap-around.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.MusicType;
import com.rensario.cmeplayer_c.tool.ToolHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDownloadActivity extends Activity implements
		AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener {
	private ListView mListView;
	/**
	 * Rows shown by the list, each with keys name, singer, path and duration; the adapter is bound
	 * to this same instance, so it is changed in place (clear, addAll, remove) on the UI thread
	 * rather than replaced.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private ProgressBar pbBar;
	private TextView tvEmpty;
	private Activity mActivity;
	private SimpleAdapter adapter;
	private MediaPlayer mediaPlayer;
	/**
	 * Index into maps of the song being previewed; the navigation buttons wrap it, e.g. next from
	 * the last of 5 rows (index 4) goes to 0.
	 */
	private int cur_pos = 0;
	/**
	 * Bottom playback bar: shown when a preview starts, hidden by the stop button or when a track
	 * completes.
	 */
	private RelativeLayout rl_bom;
	private ImageView btn_pause, btn_pre, btn_next;
	/**
	 * Music lists every song. Album keeps songs whose album id equals musicKey, Artist whose artist
	 * equals it, and Folder whose parent directory equals it.
	 */
	private int musicType = MusicType.Music;// 按类型查找
	/**
	 * Compared with the album id, the artist or the parent directory, depending on musicType; read
	 * from the music_key extra in onCreate.
	 */
	private String musicKey = "";// 键值
	/**
	 * Static, so the recent list outlives this activity within the process. It holds at most 30
	 * entries, most recent first. In a new process it is read back from the saved list before the
	 * first entry is added.
	 */
	private static List<Map<String, String>> recentList = new ArrayList<Map<String, String>>();
	/**
	 * Used both as the preferences file name and as the key of the saved JSON string.
	 */
	private String spName = "recent_list";
	/**
	 * Created during field initialisation of the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_download);
		// A missing music_type extra falls back to Music, which applies no filter.
		musicType = getIntent().getIntExtra("music_type", MusicType.Music);
		musicKey = getIntent().getStringExtra("music_key");
		mActivity = this;
		cur_pos = 0;
		try {
			// One player is created here and reused for every preview; registering this activity
			// as completion listener lets onCompletion hide the bar when a track ends.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
		}
		mListView = findViewById(R.id.lvMyDownload);
		// The adapter reads maps directly, binding name, singer and duration to the row's three
		// text views; path stays in the map for playback and deletion.
		adapter = new SimpleAdapter(this, maps,
				R.layout.activity_song_item_ex,
				new String[] { "name", "singer", "duration" },
				new int[] { R.id.music_name,
						R.id.singer_name,
						R.id.duration });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		pbBar = findViewById(R.id.pb);
		tvEmpty = findViewById(R.id.tv_empty);
		// The empty view replaces the list whenever maps has no rows, e.g. while the first load is
		// still running.
		mListView.setEmptyView(tvEmpty);
		rl_bom = findViewById(R.id.bom);
		btn_next = findViewById(R.id.next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forward: the last index returns to 0.
				if (cur_pos == maps.size() - 1)
					cur_pos = 0;
				else
					cur_pos++;
				playCurPos();

			}
		});
		btn_pause = findViewById(R.id.btn_play);
		btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stop leaves the player unable to start again without a reset, which playCurPos
				// performs before the next preview.
				if (mediaPlayer != null)
					mediaPlayer.stop();

				rl_bom.setVisibility(View.GONE);

			}
		});
		btn_pre = findViewById(R.id.pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps backward: from 0 it jumps to the last row, maps.size() - 1.
				if (cur_pos == 0)
					cur_pos = maps.size() - 1;
				else
					cur_pos--;
				playCurPos();

			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开启异步线程获取媒体数据
		pbBar.setVisibility(View.VISIBLE);
		// The list is reloaded on every resume, so files added or removed while away appear when
		// returning.
		new Thread(getSongRunnable).start();
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			// Frees the native player; it is set to null afterwards so the stop button's null
			// check skips it.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback does not advance to the next song; the end of a track only hides the bar.
		rl_bom.setVisibility(View.GONE);
	}

	/**
	 * Plays maps[cur_pos]: reset clears whatever state the player is in (playing, stopped or
	 * completed) so a new data source can be set, prepare loads it synchronously on the calling UI
	 * thread, and start plays it. Any exception, such as an index outside maps or an unreadable
	 * file, is caught and ignored, so the song is neither played nor recorded.
	 */
	private void playCurPos() {
		try {
			Map<String, String> song = maps.get(cur_pos);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(song.get("path"));
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Only reached when start ran without an exception.
			insertRecentList(song); // 记录播放音乐
		} catch (Exception e) {

		}
	}

	/**
	 * Moves the song to the front of the recent list and saves the whole list. When the list is
	 * empty, as on first use in a process, the saved array is loaded first, defaulting to "[]". An
	 * entry with the same path is removed so each path appears once; if 30 or more remain, the
	 * last is dropped. Example: 30 entries and a new path, entry 29 is removed and the song
	 * becomes entry 0.
	 */
	private void insertRecentList(Map<String, String> song) throws JSONException {
		String path = song.get("path");
		int i;
		if (recentList.isEmpty()) {
			JSONArray saved = new JSONArray(getSharedPreferences(spName, MODE_PRIVATE).getString(spName, "[]"));
			for (i = 0; i < saved.length(); i++) {
				JSONObject json = saved.getJSONObject(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", json.optString("name", null));
				// Only name, path and size are read back; singer and duration are not part of the
				// saved form.
				item.put("path", json.optString("path", null));
				item.put("size", json.optString("size", null));
				recentList.add(item);
			}
		}
		for (i = 0; i < recentList.size(); i++) {
			String path0 = recentList.get(i).get("path");
			// The first entry with a matching path is removed and the scan stops there.
			if (path0.equals(path)) {
				recentList.remove(i);
				break;
			}
		}
		if (recentList.size() >= 30) {
			// 删除末尾的歌
			int index = recentList.size() - 1;
			recentList.remove(index);
		}
		recentList.add(0, song);
		SharedPreferences prefs = getSharedPreferences(spName, MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		// The entire list is written out each time rather than appended.
		for (i = 0; i < recentList.size(); i++) {
			Map<String, String> item = recentList.get(i);
			JSONObject json = new JSONObject();
			json.put("name", item.get("name"));
			json.put("path", item.get("path"));
			json.put("size", item.get("size"));
			jsonArray.put(json);
		}
		SharedPreferences.Editor editor = prefs.edit();
		String spData = jsonArray.toString();
		editor.putString(spName, spData);
		// commit writes synchronously, so the saved list is current when this method returns.
		editor.commit();
	}

	/**
	 * Returns true only if something exists at the path; any exception during the check, including
	 * a null path rejected by the File constructor, yields false.
	 */
	public boolean fileIsExists(String strFile) {
		boolean flag = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Takes a View so it can serve as a click handler; it just finishes the activity.
	 */
	public void onBack(View v) {
		this.finish();
	}

	/**
	 * Shows three actions for the tapped row: choice 0 previews it, 1 opens a second dialog to set
	 * it as incoming-call or notification sound, and 2 asks for confirmation before deleting the
	 * file. position is final so the nested listeners can read it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		String[] itemsStrings = new String[] {
				"\u8bd5\u542c\u94c3\u58f0",
				"\u8bbe\u7f6e\u94c3\u58f0",
				"\u5220\u9664\u94c3\u58f0" };
		new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(
						"\u94c3\u58f0["
								+ maps.get(position).get("name") + "]\u64cd\u4f5c")
				.setItems(itemsStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The index is set before playing so previous and next continue from
							// this row.
							cur_pos = position;
							rl_bom.setVisibility(View.VISIBLE);
							playCurPos();
							break;
						case 1:
							String[] itemsStrings = new String[] {
									"\u8bbe\u4e3a\u6765\u7535\u94c3\u58f0",
									"\u8bbe\u4e3a\u77ed\u4fe1\u94c3\u58f0" };
							new AlertDialog.Builder(mActivity)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(
											"\u8bbe\u7f6e\u94c3\u58f0")
									.setItems(itemsStrings,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Index 0 sets the incoming-call ringtone; any other
													// index sets the notification sound.
													if (which == 0) // 设置来电铃声
														setMyRingtone(maps
																.get(position)
																.get("path"));
													else
														// 短信铃声
														setMyNotification(maps
																.get(position)
																.get("path"));
												}
											})
									.setNegativeButton(
											"\u53d6\u6d88",
											null).create().show();

							break;
						case 2:
							new AlertDialog.Builder(mActivity)
									.setTitle("\u786e\u5b9a\u5220\u9664\u5417\uff1f")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// The row is removed from maps and the list
												// refreshed only if the file existed and delete
												// returned true; otherwise the list is left
												// unchanged.
												File sdfile = new File(
														maps.get(position).get("path"));
												if (sdfile.exists()) {
													boolean del = sdfile
															.delete();
													if (del) {
														maps.remove(position);
														adapter.notifyDataSetChanged();
													}
												}
											} catch (Exception e) {
											}
										}
									})
									.setNegativeButton("\u53d6\u6d88",
											null).create().show();
							break;
						}
					}
				}).setNegativeButton("\u53d6\u6d88", null)
				.create().show();
	}

	/**
	 * 设置来电铃声
	 */
	public void setMyRingtone(String filepath) {
		// 指定sd卡上的新铃声MP3文件
		File sdfile = new File(filepath);
		// Registers the file in the media store flagged only as a ringtone, then makes the new
		// entry the default incoming-call ringtone.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());// 设置标题
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		// 设置类型为铃声
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		// 设置类型为非通知铃声
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		// 设置类型为非闹铃
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		// 设置类型为非“音乐”
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// 获取在媒体库中的URI
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
				.getAbsolutePath());
		// 把新的铃声加到media
		Uri newUri = mActivity.getContentResolver().insert(uri, values);
		// A null insert result means the media store took no row; a failure toast is shown and the
		// current default is kept.
		if (newUri == null) {
			Toast.makeText(mActivity.getApplicationContext(), "来电铃声设置失败", Toast.LENGTH_SHORT).show();
			return;
		}

		RingtoneManager.setActualDefaultRingtoneUri(mActivity,
				RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(mActivity.getApplicationContext(), "来电铃声设置成功", Toast.LENGTH_SHORT)
				.show();
	}

	// 设置通知铃声
	public void setMyNotification(String filepath) {
		// 指定sd卡上的新铃声MP3文件
		File sdfile = new File(filepath);
		// Same steps as setMyRingtone, except the row is flagged only as a notification sound and
		// becomes the default notification tone.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		// 设置类型为非来电铃声
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		// 设置类型为通知铃声
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		// 设置类型为非闹铃
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		// 设置类型为非“音乐”
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// 获取在媒体库中的URI
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
				.getAbsolutePath());
		// 把新的铃声加到media
		Uri newUri = mActivity.getContentResolver().insert(uri, values);
		if (newUri == null) {
			Toast.makeText(mActivity.getApplicationContext(), "消息铃声设置失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 将其设置成TONE
		RingtoneManager.setActualDefaultRingtoneUri(mActivity,
				RingtoneManager.TYPE_NOTIFICATION, newUri);
		Toast.makeText(mActivity.getApplicationContext(), "消息铃声设置成功", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Runs on the thread started by onResume. It queries every external audio row, sorted by
	 * IS_MUSIC, keeps rows whose file still exists and that match musicType and musicKey, and
	 * builds one map per row; results reach the UI thread only through mHandler.
	 */
	Runnable getSongRunnable = new Runnable() {

		@Override
		public void run() {
			Cursor cursor = null;
			try {
				//========获取媒体数据========
				// Rows are gathered here and put into maps on the UI thread, where the list reads it.
				final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
				cursor = MyDownloadActivity.this.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
						null, MediaStore.Audio.Media.IS_MUSIC); // 获取音频文件
				if (cursor != null) {
					// 把数据放到ListView中
					while (cursor.moveToNext()) {
						// DATA holds the file path; rows whose file is gone are skipped.
						String filePath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						if (fileIsExists(filePath)) {
							//====按类型查询===========
							if (musicType == MusicType.Album) {// 专辑
								String album_id = cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
								if (!musicKey.equals(album_id))
									continue;
							} else if (musicType == MusicType.Artist) {// 歌手
								String singer = cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ARTIST));
								if (!musicKey.equals(singer))
									continue;
							} else if (musicType == MusicType.Folder) {// 目录
								// The parent directory is everything before the last separator,
								// e.g. /sdcard/Music/a.mp3 gives /sdcard/Music, which must equal
								// musicKey exactly.
								String filepath = filePath.substring(0,
										filePath.lastIndexOf(File.separator));
								if (!filepath.equals(musicKey))
									continue;
							}
							String music_name = cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
							String singer = cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							// DURATION is read as an int and formatted for display by
							// ToolHelper.getDuration.
							int music_duration = cursor.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
							String duration = ToolHelper
									.getDuration(music_duration);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", music_name);
							map.put("singer", singer);
							map.put("path", filePath);
							map.put("duration", duration);
							found.add(map);
						}
					}
					// Closed here on success; the catch block closes it when an exception skips
					// this line.
					cursor.close();
				}
				//========通知UI线程组件========
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pbBar.setVisibility(View.GONE);
						maps.clear();
						maps.addAll(found);
						adapter.notifyDataSetChanged();// 通知使发生改变的UI更新
						// An empty result also sets the placeholder text, which the empty view shows.
						if (maps.size() == 0)
							tvEmpty.setText("暂无歌曲");
					}
				});
			} catch (final Exception e) {
				// On failure the existing rows in maps are kept; only the progress bar is hidden
				// and the empty text set.
				if (cursor != null)
					cursor.close();
				// 通知控件
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pbBar.setVisibility(View.GONE);
						tvEmpty.setText("暂无歌曲");
					}
				});
			}

		}
	};

	/**
	 * Matches only on the path ending in lowercase mp3, with no dot check, e.g. song.MP3 is
	 * rejected.
	 */
	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.getPath().endsWith("mp3");
		}
	};
}
