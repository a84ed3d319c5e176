/*
 * Int codes 0 to 3 that choose which filter MusicUtil.getMusicList applies.
 */
package com.rensario.cmeplayer_c.model;

public class MusicType {
	public static final int Music = 0;
	public static final int Album = 1;
	public static final int Artist = 2;
	public static final int Folder = 3;
}
