/*
 * Process-wide singleton that records, per action type, when a request was let through. A
 * non-immediate request passes only while its type is absent from the map; an immediate one always
 * passes and refreshes the stored time.
 */
package com.pridalio.android.analytics.util;

import java.util.Date;
import java.util.HashMap;

public class RequestThrottle {

	static RequestThrottle instance = new RequestThrottle();
	public static RequestThrottle getInstance() {
		return instance;
	}

	HashMap<String, Long> lastSentTimes = new HashMap<String, Long>();
	Object lock = new Object();

	private RequestThrottle() {
	}

	public boolean tryAcquire(String actionType, boolean immediate) {
		synchronized (lock) {

			if (immediate == false) {
				if (lastSentTimes.containsKey(actionType) == true) {
					return false;
				}
			}

			// Entries are never removed, so after the first acquire a type stays blocked for
			// non-immediate calls.
			lastSentTimes.put(actionType, new Date().getTime());

			return true;
		}
	}
}
