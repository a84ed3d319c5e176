// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

/**
 * Stand-in for the vendor music SDK's ring download (billing): unpaid unless a test has set
 * StandInServer.paid, then the song's ring address from the catalogue. Answers on the calling
 * thread.
 */
public class VibrateRingManagerInterface {

	public static void queryVibrateRingDownloadUrl(Context context, String musicId,
			CMMusicCallback<OrderResult> callback) {
		callback.operationResult(StandInServer.order(StandInServer.field(musicId, "ringListenDir")));
	}
}
