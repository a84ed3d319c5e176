/*
 * Feeds a list of string maps to a ListView, one row per map, showing singer name, song name and,
 * when enabled, a picture loaded through ImageLoader. Row views are reused through a ViewHolder
 * kept in each view's tag. The adapter holds the caller's list itself, not a copy, so edits the
 * caller makes appear after noti() is called. notim() edits that same list to move an "ismore"
 * flag between rows.
 */
package com.rensario.cmeplayer_c.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class MusicAdapter extends BaseAdapter {
	private List<Map<String, String>> maps;

	private LayoutInflater lay;
	private boolean loadimg;

	private ImageLoader mImageLoader;
	private Context mContext;


	private class ViewHolder {
		ImageView iv;
		TextView singer_name; 
		TextView song_name;
		
	}

	public MusicAdapter(List<Map<String, String>> _map, Context context, boolean _loadimg) {
		maps = _map;
		lay = LayoutInflater.from(context);
		loadimg = _loadimg;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	public Object getItem(int position) {
		return maps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void noti() {
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles the "ismore" flag so that at most one row holds "1". Tapping the flagged row clears
	 * it, and tapping any other row flags that row and clears all the others. Only the map at
	 * position must already hold "ismore", or the equals call throws. For example, with row 2
	 * flagged, notim(2) sets row 2 to "0", while notim(0) sets row 0 to "1" and every other row to
	 * "0".
	 */
	public void notim(int position) {
		
		if(maps.get(position).get("ismore").equals("1")) {
			maps.get(position).put("ismore", "0");
		} else {
			int c = maps.size();
			for(int i = 0; i<c; i++) {
				if(i==position) {
					maps.get(i).put("ismore", "1");
				} else {
					maps.get(i).put("ismore", "0");
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lay.inflate(R.layout.activity_song_item, null);

			holder.iv = convertView.findViewById(R.id.singer_pic);
			holder.singer_name = convertView.findViewById(R.id.singer_name);
			holder.song_name = convertView.findViewById(R.id.music_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String singerPicDir = "";
		
		// The placeholder is set first because a reused view may still show the previous row's
		// picture while the new one loads.
		holder.iv.setImageResource(R.drawable.background);
		if (loadimg) {
			singerPicDir = maps.get(position).get("singerPicDir");
			mImageLoader.DisplayImage(singerPicDir, holder.iv, false);
		} else {
			holder.iv.setVisibility(View.GONE);
		}

		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		String singerName = maps.get(position).get("singerName");
		// A missing or empty singer name falls back to the "unknown singer" label.
		if (singerName == null || singerName.equals("")) {
			singerName = "未知歌手";
		}
		holder.singer_name.setText(singerName);
		holder.song_name.setText(maps.get(position).get("songName"));
		
		return convertView;
	}

}
