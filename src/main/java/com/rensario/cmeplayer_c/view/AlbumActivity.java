/*
 * Loads the albums from MusicUtil.getAlbumList once in onCreate and shows each map's "name" and
 * "count" in a list row. A tap sends that album's "id" to MyDownloadActivity as an Album filter.
 * The list field holds the same maps the adapter shows, so a tapped position indexes both alike.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.MusicType;
import com.rensario.cmeplayer_c.util.MusicUtil;

import java.util.List;
import java.util.Map;

/**
 * Lists albums from MusicUtil.getAlbumList with their song counts. Tapping one opens
 * MyDownloadActivity filtered to that album.
 */
public class AlbumActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvAlbum = null;
	List<Map<String, String>> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		// Must be filled before the adapter is built, since the adapter is given this very list.
		list = MusicUtil.getAlbumList(AlbumActivity.this);
		lvAlbum = findViewById(R.id.lvAlbum);
		// The song count goes into the view whose id is singer_name in the row layout.
		lvAlbum.setAdapter(new SimpleAdapter(AlbumActivity.this, list,
				R.layout.activity_song_item_album, new String[] { "name", "count" },
				new int[] { R.id.music_name, R.id.singer_name }));
		lvAlbum.setOnItemClickListener(this);
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AlbumActivity.this, MyDownloadActivity.class);
		// The album id is used as the filter.
		intent.putExtra("music_type", MusicType.Album);
		// The position is used on list as it stands; no header rows are added here, so row i is
		// list.get(i).
		intent.putExtra("music_key", list.get(position).get("id"));
		startActivity(intent);
	}
}
