// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

/**
 * Stand-in for the vendor music SDK's monthly packages (billing): answers unpaid unless a test
 * has set StandInServer.paid, then the download address formed from the base address setting
 * cmmusic.download.base and the song's id. Answers on the calling thread.
 */
public class CPManagerInterface {

	public static void openCPMonth(Context context, String serviceId, String price,
			CMMusicCallback<OrderResult> callback) {
		callback.operationResult(StandInServer.order(""));
	}

	public static void queryCPVibrateRingDownloadUrl(Context context, String serviceId, String musicId,
			String codeType, CMMusicCallback<OrderResult> callback) {
		callback.operationResult(StandInServer.order(StandInServer.cpBase() + serviceId + "/ring/" + musicId));
	}

	public static void queryCPFullSongDownloadUrl(Context context, String serviceId, String musicId,
			String codeType, CMMusicCallback<OrderResult> callback) {
		callback.operationResult(StandInServer.order(StandInServer.cpBase() + serviceId + "/song/" + musicId));
	}
}
