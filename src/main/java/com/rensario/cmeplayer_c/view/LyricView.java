package com.rensario.cmeplayer_c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensario.cmeplayer_c.model.LyricObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the lyric line of the current playing position, read from an lrc file whose lines look
 * like "[01:02.50]text" (a line may carry several time tags).
 */
public class LyricView extends TextView {
	/** Whether the playing song has lyrics; without them nothing is shown. */
	public static boolean blLrc = true;
	private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private List<LyricObject> lrcs = new ArrayList<LyricObject>();

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads the lrc file, replacing the lines read before. Each line lasts until the next one.
	 */
	public void read(String path) {
		lrcs.clear();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				Matcher m = TAG.matcher(line);
				int end = 0;
				List<Integer> times = new ArrayList<Integer>();
				while (m.find() && m.start() == end) {
					times.add((int) (Integer.parseInt(m.group(1)) * 60000 + Float
							.parseFloat(m.group(2)) * 1000));
					end = m.end();
				}
				for (int time : times) {
					LyricObject lrc = new LyricObject();
					lrc.lrc = line.substring(end);
					lrc.begintime = time;
					lrcs.add(lrc);
				}
			}
			br.close();
		} catch (Exception e) {
		}
		Collections.sort(lrcs, new Comparator<LyricObject>() {
			@Override
			public int compare(LyricObject a, LyricObject b) {
				return a.begintime - b.begintime;
			}
		});
		for (int i = 0; i < lrcs.size(); i++) {
			LyricObject lrc = lrcs.get(i);
			lrc.endtime = i + 1 < lrcs.size() ? lrcs.get(i + 1).begintime : Integer.MAX_VALUE;
			lrc.timeline = lrc.endtime - lrc.begintime;
		}
	}

	/**
	 * Shows the line sung at time ms; no line before the first one, or without lyrics.
	 */
	public void setTime(int ms) {
		String text = "";
		for (LyricObject lrc : lrcs) {
			if (blLrc && lrc.begintime <= ms && ms < lrc.endtime) {
				text = lrc.lrc;
			}
		}
		setText(text);
	}
}
