// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common.data;

/**
 * Stand-in for the vendor music SDK: the answer of a user-info query.
 */
public class GetUserInfoRsp extends Result {
	private UserInfo userInfo;

	public GetUserInfoRsp(String resCode, String resMsg, UserInfo userInfo) {
		super(resCode, resMsg);
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
