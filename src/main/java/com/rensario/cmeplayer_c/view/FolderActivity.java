/*
 * Loads the song folders from MusicUtil.getFolderList once in onCreate and shows each map's "name"
 * and "path" in a list row. A tap sends that folder's full "path" to MyDownloadActivity as a
 * Folder filter. The list field holds the same maps the adapter shows, so a tapped position
 * indexes both alike.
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
 * Lists the folders holding songs, from MusicUtil.getFolderList. Tapping one opens
 * MyDownloadActivity filtered to that folder.
 */
public class FolderActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvFolder = null;
	List<Map<String, String>> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);

		// Must be filled before the adapter is built, since the adapter is given this very list.
		list = MusicUtil.getFolderList(FolderActivity.this);
		lvFolder = findViewById(R.id.lvFolder);
		// The full path goes into the view whose id is singer_name, under the folder name.
		lvFolder.setAdapter(new SimpleAdapter(FolderActivity.this, list,
				R.layout.activity_song_item_album, new String[] { "name", "path" },
				new int[] { R.id.music_name, R.id.singer_name }));
		lvFolder.setOnItemClickListener(this);
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(FolderActivity.this, MyDownloadActivity.class);
		// The folder path is used as the filter.
		intent.putExtra("music_type", MusicType.Folder);
		// The filter is the whole path, not the shown name, so two folders with the same last
		// segment stay apart.
		intent.putExtra("music_key", list.get(position).get("path"));
		startActivity(intent);
	}
}
