/*
 * Declares fixed int codes, 101 to 104 for music fetch requests and 111 to 116 for button
 * messages; no two codes share a value.
 */
package com.rensario.cmeplayer_c.model;

public class Global {

	public final static int MUSIC_CHART_GET = 101; 
	public final static int MUSIC_ALBUM_GET = 102; 
	public final static int MUSIC_KEY_GET = 103; 
	public final static int MUSIC_TAG_GET = 104; 
	
	public final static int BTN_LISTEN_MSG = 111;
	public final static int BTN_UPDATE_MSG = 112;
	public final static int BTN_SHARE_MSG = 113;
	public final static int BTN_BUY_MSG = 114;
	public final static int BTN_DOWN_MSG = 115;
	public final static int BTN_LISTEN_DOWNED = 116;
	
}
