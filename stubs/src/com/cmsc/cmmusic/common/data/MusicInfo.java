// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common.data;

import org.json.JSONObject;

/**
 * Stand-in for the vendor music SDK: one song of the catalogue (a missing field reads "").
 */
public class MusicInfo {
	private JSONObject song;

	public MusicInfo(JSONObject song) {
		this.song = song;
	}

	public String getMusicId() {
		return song.optString("musicId");
	}

	public String getCount() {
		return song.optString("count");
	}

	public String getPrice() {
		return song.optString("price");
	}

	public String getSongName() {
		return song.optString("songName");
	}

	public String getSingerName() {
		return song.optString("singerName");
	}

	public String getSingerId() {
		return song.optString("singerId");
	}

	public String getAlbumPicDir() {
		return song.optString("albumPicDir");
	}

	public String getSingerPicDir() {
		return song.optString("singerPicDir");
	}

	public String getCrbtListenDir() {
		return song.optString("crbtListenDir");
	}

	public String getRingListenDir() {
		return song.optString("ringListenDir");
	}

	public String getSongListenDir() {
		return song.optString("songListenDir");
	}

	public String getLrcDir() {
		return song.optString("lrcDir");
	}
}
