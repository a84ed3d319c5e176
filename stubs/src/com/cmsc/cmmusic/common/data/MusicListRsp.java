// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * Stand-in for the vendor music SDK: one page of songs; null past the last page.
 */
public class MusicListRsp extends Result {
	private List<MusicInfo> musics;

	public MusicListRsp(String resCode, String resMsg, List<MusicInfo> musics) {
		super(resCode, resMsg);
		this.musics = musics;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}
}
