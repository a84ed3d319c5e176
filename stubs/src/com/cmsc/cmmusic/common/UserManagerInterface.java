// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.UserInfo;

/**
 * Stand-in for the vendor music SDK's sign-in and membership. Sign-in is not rebuilt: the SMS
 * login answers StandInServer.loginCode; opening a membership is billing and answers unpaid
 * unless a test has set StandInServer.paid.
 */
public class UserManagerInterface {

	public static void smsAuthLogin(Context context, CMMusicCallback<Result> callback) {
		callback.operationResult(new Result(StandInServer.loginCode, "短信登录：" + StandInServer.loginCode));
	}

	public static GetUserInfoRsp getUserInfo(Context context) {
		return new GetUserInfoRsp(StandInServer.SUCCESS, "成功", new UserInfo(StandInServer.memLevel));
	}

	/** Answers on the main thread, where its callback shows a dialog. */
	public static void openMember(Context context, final CMMusicCallback<OrderResult> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.operationResult(StandInServer.order(""));
			}
		});
	}
}
