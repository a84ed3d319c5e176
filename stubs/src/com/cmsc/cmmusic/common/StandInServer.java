// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.OrderResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's music server: the catalogue, sign-in and billing that the SDK
 * stand-in answers from. The catalogue is the JSON file named by the system property
 * cmmusic.catalogue: an array of songs, each with the twelve MusicInfo fields, "charts" (an
 * array of chart ids) and "albumId". Billing answers unpaid unless a test sets paid.
 */
public class StandInServer {
	public static final String SUCCESS = "000000";
	/** Set only by a test's own call. */
	public static boolean paid = false;
	public static String memLevel = "0";
	public static String loginCode = SUCCESS;

	/** The catalogue's songs, or null when there is no catalogue file. */
	static List<JSONObject> songs() {
		try {
			byte[] data = Files.readAllBytes(Paths.get(System.getProperty("cmmusic.catalogue", "")));
			JSONArray array = new JSONArray(new String(data, "UTF-8"));
			List<JSONObject> songs = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				songs.add(array.getJSONObject(i));
			}
			return songs;
		} catch (Exception e) {
			return null;
		}
	}

	/** The catalogue's field of the song musicId, "" when there is none. */
	static String field(String musicId, String name) {
		List<JSONObject> songs = songs();
		for (int i = 0; songs != null && i < songs.size(); i++) {
			if (songs.get(i).optString("musicId").equals(musicId)) {
				return songs.get(i).optString(name);
			}
		}
		return "";
	}

	/** The base address of the monthly packages' downloads. */
	static String cpBase() {
		return System.getProperty("cmmusic.download.base", "http://localhost/cp/");
	}

	/** The answer of an order: unpaid, or success with the download address. */
	static OrderResult order(String downUrl) {
		if (!paid) {
			return new OrderResult("300002", "未付费，订购未完成", "");
		}
		return new OrderResult(SUCCESS, "订购成功", downUrl);
	}
}
