/*
 * Shows the device's artists in a list, each row giving the name and track count, and opens
 * MyDownloadActivity with the chosen artist as a filter when a row is tapped. The list from
 * MusicUtil.getArtistList is kept in a field so the click handler reads the same row that was
 * shown.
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

public class ArtistActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView lvArtist = null;
    SimpleAdapter adapter = null;
    List<Map<String, String>> list = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist);
		
		list = MusicUtil.getArtistList(ArtistActivity.this);
		lvArtist = findViewById(R.id.lvArtist);
		// SimpleAdapter pairs the keys with the view ids by position, so "name" fills music_name
		// and "count" fills singer_name.
		adapter = new SimpleAdapter(ArtistActivity.this, list,
				R.layout.activity_song_item_album, new String[] { "name",
						"count" }, new int[] { R.id.music_name,
						R.id.singer_name });
		lvArtist.setAdapter(adapter);
		lvArtist.setOnItemClickListener(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(list != null) {
			if(position < list.size()) {
				String name = list.get(position).get("name");
				// The display label set in getArtistList is undone here, so the artist filter
				// matches the provider's raw "<unknown>" value.
				if(name.equals("未知艺术家") ) {
					name = "<unknown>";
				}
				
				Intent intent = new Intent(ArtistActivity.this, MyDownloadActivity.class); 
				// The name is used as an artist filter.
				intent.putExtra("music_type", MusicType.Artist);
				intent.putExtra("music_key", name);
				startActivity(intent);
			}
		}
		
	}
}
