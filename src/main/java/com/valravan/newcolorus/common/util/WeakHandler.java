/*
 * Passes each message to a MessageCallback that is held only through a weak reference, so queued
 * messages do not keep the target reachable. Once the target is collected or detach clears the
 * reference, messages are dropped silently.
 */
package com.valravan.newcolorus.common.util;

import android.os.Handler;
import android.os.Message;

import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.info.ObjectUtils;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	private WeakReference<MessageCallback> targetRef;
	
	public WeakHandler(MessageCallback target) {
		targetRef = new WeakReference<MessageCallback>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		MessageCallback target = targetRef.get();

		if(!ObjectUtils.isNull(target)) {
			target.onMessage(msg);
		}
	}
	
	public void detach() {
		targetRef.clear();
	}
}
