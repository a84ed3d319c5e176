// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor music SDK's catalogue queries, answered from StandInServer's catalogue
 * on the calling thread. Page 1 holds the first size songs; past the last song the answer has no
 * music list; without a catalogue there is no answer (null).
 */
public class MusicQueryInterface {

	public static MusicListRsp getMusicsByChartId(Context context, String chartId, int page, int size) {
		return query("chart", chartId, page, size);
	}

	public static MusicListRsp getMusicsByAlbumId(Context context, String albumId, int page, int size) {
		return query("album", albumId, page, size);
	}

	/** key is URL-encoded; a song matches when its song or singer name holds the keyword. */
	public static MusicListRsp getMusicsByKey(Context context, String key, String type, int page, int size) {
		try {
			return query("key", URLDecoder.decode(key, "UTF-8"), page, size);
		} catch (Exception e) {
			return null;
		}
	}

	private static MusicListRsp query(String by, String value, int page, int size) {
		List<JSONObject> songs = StandInServer.songs();
		if (songs == null) {
			return null;
		}
		List<MusicInfo> found = new ArrayList<MusicInfo>();
		for (JSONObject song : songs) {
			if (matches(song, by, value)) {
				found.add(new MusicInfo(song));
			}
		}
		int from = (page - 1) * size;
		if (from < 0 || from >= found.size()) {
			return new MusicListRsp(StandInServer.SUCCESS, "没有更多歌曲", null);
		}
		return new MusicListRsp(StandInServer.SUCCESS, "成功",
				new ArrayList<MusicInfo>(found.subList(from, Math.min(from + size, found.size()))));
	}

	private static boolean matches(JSONObject song, String by, String value) {
		if (by.equals("album")) {
			return song.optString("albumId").equals(value);
		}
		if (by.equals("key")) {
			return song.optString("songName").contains(value) || song.optString("singerName").contains(value);
		}
		JSONArray charts = song.optJSONArray("charts");
		for (int i = 0; charts != null && i < charts.length(); i++) {
			if (charts.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
