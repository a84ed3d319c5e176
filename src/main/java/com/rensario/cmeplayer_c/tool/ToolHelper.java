package com.rensario.cmeplayer_c.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ToolHelper {

	/**
	 * m:ss text of a duration in milliseconds, e.g. 205000 gives "3:25".
	 */
	public static String getDuration(int ms) {
		int seconds = ms / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Downloads what url holds into file. Returns false on any failure.
	 */
	public static boolean downloadToFile(String url, File file) {
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
