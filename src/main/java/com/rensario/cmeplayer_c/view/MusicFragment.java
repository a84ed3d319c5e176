/*
 * Inflates the music tab and makes each of its three labels open the song list for a fixed chart.
 * The labels are found and wired afresh on each onCreateView, and the three view fields hold them;
 * no other state is kept.
 */
package com.rensario.cmeplayer_c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.cmeplayer_c.MainActivity;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.Global;

/**
 * Each entry opens MusicInfoActivity with item MUSIC_CHART_GET, a chart lookup.
 * text is passed as the chart id, and index only selects the screen title.
 */
public class MusicFragment extends Fragment {
	TextView tvMusicRank = null;
	TextView tvMusicHot = null;
	TextView tvMusicPop = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_music, container, false); // 创建视图
		tvMusicRank = view.findViewById(R.id.tvMusicRank);
		tvMusicRank.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// index 0 gives the list the title 榜单 in MusicInfoActivity; 1 gives 金曲 and 2 gives
				// 流行.
				Intent intent = new Intent(MainActivity.me, MusicInfoActivity.class);
				intent.putExtra("index",0);
				intent.putExtra("item", Global.MUSIC_CHART_GET);
				// The chart id is passed as a string, since MusicInfoActivity reads it with
				// getStringExtra.
				intent.putExtra("text", "113");
				startActivity(intent);
			}
		});
		tvMusicHot = view.findViewById(R.id.tvMusicHot);
		tvMusicHot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.me, MusicInfoActivity.class);
				intent.putExtra("index",1);
				intent.putExtra("item", Global.MUSIC_CHART_GET);
				intent.putExtra("text", "114");
				startActivity(intent);
			}
		});
		tvMusicPop = view.findViewById(R.id.tvMusicPop);
		tvMusicPop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.me, MusicInfoActivity.class);
				intent.putExtra("index",2);
				intent.putExtra("item", Global.MUSIC_CHART_GET);
				intent.putExtra("text", "117");
				startActivity(intent);
			}
		});

		return view;
	}
}
