/*
 * Gives the save location by delegating to CommonUtil.getRootFilePath.
 */
package com.rensario.cmeplayer_c.util;

public class FileManager {
	
	public static String getSaveFilePath() {
		return CommonUtil.getRootFilePath();
	}
	
}
