package com.rensario.cmeplayer_c.util;

import android.os.Environment;

public class CommonUtil {

	/**
	 * The root folder of the app's saved files, on external storage, ending with a separator.
	 */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/cmeplayer_c/";
	}

}
