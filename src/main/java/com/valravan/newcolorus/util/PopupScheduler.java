/*
 * Process-wide singleton that drives popups with a shared 500 ms tick. Callbacks are registered in
 * one of two lists, popup or pending. Each registration restarts a java.util.Timer whose task
 * sends message 0 through handler, which is built with this scheduler as its MessageCallback;
 * onMessage then calls onTick on every callback in both lists. The timer cancels itself on a tick
 * that finds both lists empty. Money goes only to the newest pending callback, and finishAll sends
 * onFinish to all callbacks.
 */
package com.valravan.newcolorus.util;

import android.os.Message;

import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PopupScheduler implements MessageCallback {

    public interface PopupCallback {
        void onTick();
        void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> moneyTypes);
        void onFinish();
    }

    private Timer timer;

    private ArrayList<PopupCallback> popupCallbacks = new ArrayList<>();
    private ArrayList<PopupCallback> pendingCallbacks = new ArrayList<>();

    private WeakHandler handler = new WeakHandler(this);

    private static class SchedulerHolder {
        private static final PopupScheduler INSTANCE = new PopupScheduler();
    }

    public static PopupScheduler getInstance() {
        return SchedulerHolder.INSTANCE;
    }

    @Override
    public void onMessage(Message msg) {
        // Only a default branch exists, so every message, whatever its what value, produces the
        // same tick.
        switch (msg.what) {
            default: {
                if (!ObjectUtils.isNull(popupCallbacks)) {
                    for (PopupCallback callback : popupCallbacks) {
                        if (!ObjectUtils.isNull(callback)) {
                            callback.onTick();
                        }
                    }
                }
                if (!ObjectUtils.isNull(pendingCallbacks)) {
                    for (PopupCallback callback : pendingCallbacks) {
                        if (!ObjectUtils.isNull(callback)) {
                            callback.onTick();
                        }
                    }
                }
                break;
            }
        }
    }

    public void resumeTimer() {
        startTimer();
    }

    public void pauseTimer() {
        stopTimer();
    }

    /**
     * Only the last-added pending callback receives the money, and nothing is sent when there is
     * no pending callback or moneyTypes is empty.
     */
    public void deliverMoney(ArrayList<MoneyInfo.MoneyType> moneyTypes) {
        if (!ObjectUtils.isNull(pendingCallbacks) && pendingCallbacks.size() > 0 && !ObjectUtils.isNull(moneyTypes) && moneyTypes.size() > 0) {
            PopupCallback callback = pendingCallbacks.get(pendingCallbacks.size() - 1);
            if (!ObjectUtils.isNull(callback)) {
                callback.onMoneyReceived(moneyTypes);
            }
        }
    }

    /**
     * Only notifies: both lists and the timer are left as they are, so callbacks stay registered
     * and keep ticking until removed.
     */
    public void finishAll() {
        if (!ObjectUtils.isNull(popupCallbacks)) {
            for (PopupCallback callback : popupCallbacks) {
                if (!ObjectUtils.isNull(callback)) {
                    callback.onFinish();
                }
            }
        }
        if (!ObjectUtils.isNull(pendingCallbacks)) {
            for (PopupCallback callback : pendingCallbacks) {
                if (!ObjectUtils.isNull(callback)) {
                    callback.onFinish();
                }
            }
        }
    }

    public void addCallback(PopupCallback callback, boolean isPending) {
        if (isPending) {
            if (!ObjectUtils.isNull(pendingCallbacks)) {
                pendingCallbacks.add(callback);
                startTimer();
            }
        } else {
            if (!ObjectUtils.isNull(popupCallbacks)) {
                popupCallbacks.add(callback);
                startTimer();
            }
        }
    }

    /**
     * ArrayList.remove drops only the first match, so a callback added twice to one list keeps
     * ticking once after a single removal.
     */
    public void removeCallback(PopupCallback callback) {
        if (!ObjectUtils.isNull(popupCallbacks)) {
            popupCallbacks.remove(callback);
        }
        if (!ObjectUtils.isNull(pendingCallbacks)) {
            pendingCallbacks.remove(callback);
        }
    }

    /**
     * Cancelling any previous timer keeps a single tick source. The first tick fires at once
     * (delay 0), then every 500 ms.
     */
    private void startTimer() {
        if (!ObjectUtils.isNull(timer)) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (
                        (!ObjectUtils.isNull(popupCallbacks) && popupCallbacks.size() > 0)
                                || (!ObjectUtils.isNull(pendingCallbacks) && pendingCallbacks.size() > 0)) {
                    handler.sendEmptyMessage(0);
                } else {
                    // Calling Timer.cancel from inside a task lets the current run finish and
                    // stops later ones. The timer field keeps the cancelled object until the next
                    // startTimer replaces it.
                    stopTimer();
                }
            }
        }, 0, 500);
    }

    private void stopTimer() {
        if (!ObjectUtils.isNull(timer)) {
            timer.cancel();
        }
    }
}
