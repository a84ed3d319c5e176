// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common.data;

/**
 * Stand-in for the vendor music SDK: the signed-in user's member level ("0": no member).
 */
public class UserInfo {
	private String memLevel;

	public UserInfo(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getMemLevel() {
		return memLevel;
	}
}
