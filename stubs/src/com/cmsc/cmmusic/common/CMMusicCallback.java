// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.common;

/**
 * Stand-in for the vendor music SDK (no registry serves it): how its calls answer.
 */
public interface CMMusicCallback<T> {
	void operationResult(T result);
}
