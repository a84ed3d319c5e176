// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common.data;

/**
 * Stand-in for the vendor music SDK: the answer of an order, with the download address.
 */
public class OrderResult extends Result {
	private String downUrl;

	public OrderResult(String resCode, String resMsg, String downUrl) {
		super(resCode, resMsg);
		this.downUrl = downUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
