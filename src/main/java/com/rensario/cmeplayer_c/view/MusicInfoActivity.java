/*
 * Lists songs from the CMMusic query interface, one page of 20 at a time, for a chart, album or
 * keyword chosen by intent extras. runnable runs on a new thread for each page, reads the page
 * numbered current_page, turns each MusicInfo into a string map and posts the page to the UI
 * thread. There it is appended to maps, which the adapter shares, and the list is refreshed.
 * Tapping the footer raises current_page and starts the next fetch; tapping a row opens
 * MusicPlayActivity with the whole list and its position.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.Global;
import com.rensario.cmeplayer_c.model.MusicAdapter;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐浏览、搜索
 */
public class MusicInfoActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<Map<String, String>> maps;
	private MusicAdapter adapter;
	private ListView mListView;
	private Activity mActivity;
	/**
	 * Pages start at 1; the footer click raises this on the UI thread before starting the next
	 * fetch thread.
	 */
	private int current_page = 1;
	private View view_loadmore;
	private Handler mHandler = new Handler();
	private ProgressBar pb_loadmore;
	private TextView tv_more;
	private int item = Global.MUSIC_CHART_GET;
	private String text = "117";
	/**
	 * Only the keyword query uses it, and nothing here changes it.
	 */
	private String type = "2";
	private List<MusicInfo> musicInfos;
	private TextView tvMusicTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_info);

		mActivity = this;
		// item selects the query: a chart, an album or a keyword. text is the matching id or
		// keyword. The field default "117" is always replaced here, by null if the extra is
		// missing.
		item = getIntent().getIntExtra("item", Global.MUSIC_CHART_GET);
		text = getIntent().getStringExtra("text");
		String title = "搜索";
		// index only sets the title; any value outside 0 to 3 keeps "搜索".
		switch (getIntent().getIntExtra("index",0)) {
		case 0:
			title = "榜单";
			break;
		case 1:
			title = "金曲";
			break;
		case 2:
			title = "流行";
			break;
		case 3:
			title = "搜索";
			break;
		default:
			break;
		}
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tvMusicTitle = findViewById(R.id.tvMusicTitle);
		tvMusicTitle.setText(title);
		// 初始化控件
		mListView = findViewById(R.id.lvMusicInfo);
		view_loadmore = inflater.inflate(R.layout.activity_load_more, null);
		// Added before setAdapter, as older ListView versions require for footers.
		mListView.addFooterView(view_loadmore);
		mListView.setOnItemClickListener(this);

		maps = new ArrayList<Map<String, String>>();
		// 定义Adapter
		adapter = new MusicAdapter(maps, mActivity, true);
		mListView.setAdapter(adapter);
		// 底部加载更多按钮
		pb_loadmore = view_loadmore.findViewById(R.id.pb_load);
		tv_more = view_loadmore.findViewById(R.id.tv_more);
		view_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress bar shows while a page loads, so a tap then asks for no second page.
				if (pb_loadmore.getVisibility() == View.VISIBLE)
					return;
				pb_loadmore.setVisibility(View.VISIBLE);
				tv_more.setVisibility(View.GONE);
				// Going from page 1 to 2 here makes the next thread ask for the second page of 20
				// items.
				current_page++;
				new Thread(runnable).start();
			}
		});
		maps.clear();
		new Thread(runnable).start();
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 检索,获得数据
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			MusicListRsp m = null;
			// An item other than these three leaves m null, which hides the whole list.
			switch (item) {
			case Global.MUSIC_CHART_GET:// 榜单下曲目
				m = MusicQueryInterface.getMusicsByChartId(mActivity, text,
						current_page, 20);
				break;
			case Global.MUSIC_ALBUM_GET:// 专辑下曲目
				m = MusicQueryInterface.getMusicsByAlbumId(mActivity, text,
						current_page, 20);
				break;
			case Global.MUSIC_KEY_GET:// 关键字
				m = MusicQueryInterface.getMusicsByKey(mActivity,
						URLEncoder.encode(text), type, current_page, 20);
				break;
			}
			// A null response hides the list; a response with a null song list removes the footer,
			// which ends paging.
			if (null != m) {
				musicInfos = m.getMusics();
				// 有数据接着放
				if (null != musicInfos) {
					int len = musicInfos.size();
					// The page is added to maps on the UI thread, where the list reads it.
					final List<Map<String, String>> page = new ArrayList<Map<String, String>>();
					for (int i = 0; i < len; i++) {
						Map<String, String> map = new HashMap<String, String>();
						MusicInfo mu = musicInfos.get(i);
						map.put("musicId", mu.getMusicId());
						map.put("count", mu.getCount());
						map.put("price", mu.getPrice());
						map.put("songName", mu.getSongName());
						map.put("singerName", mu.getSingerName());
						map.put("singerId", mu.getSingerId());
						map.put("albumPicDir", mu.getAlbumPicDir());
						map.put("singerPicDir", mu.getSingerPicDir());
						map.put("crbtListenDir", mu.getCrbtListenDir());
						map.put("ringListenDir", mu.getRingListenDir());
						map.put("songListenDir", mu.getSongListenDir());
						map.put("lrcDir", mu.getLrcDir());
						page.add(map);
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							maps.addAll(page);
							// Resets the footer for the next tap: spinner hidden and the "more"
							// text shown again.
							view_loadmore.setVisibility(View.VISIBLE);
							pb_loadmore.setVisibility(View.GONE);
							tv_more.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mListView.removeFooterView(view_loadmore);
						}
					});
				}
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListView.setVisibility(View.GONE);
					}
				});
			}
		}
	};

	/**
	 * 列表点击播放
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Passes the whole accumulated list, not just the tapped row; position indexes into maps,
		// since the footer has its own click handler.
		Intent intent = new Intent(mActivity, MusicPlayActivity.class);
		intent.putExtra("data", (Serializable) maps);
		intent.putExtra("pos", position);
		startActivity(intent);
	}
}
