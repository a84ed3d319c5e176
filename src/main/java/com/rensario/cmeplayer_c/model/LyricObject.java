/*
 * Plain holder for one lyric line and its timing, with public mutable fields.
 */
package com.rensario.cmeplayer_c.model;

public class LyricObject {

    /** 歌词文本 */
    public String lrc;
    /** 歌词左时间 */
    public int begintime;
    /** 歌词右时间 */
    public int endtime;
    /** 歌词停留的时间 */
    public int timeline;

}
