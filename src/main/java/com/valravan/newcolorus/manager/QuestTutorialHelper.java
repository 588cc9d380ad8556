/*
 * Shows a tutorial chat dialog for a numbered step and, once the chat finishes, calls an optional
 * callback.
 */
package com.valravan.newcolorus.manager;

import android.app.Activity;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.valravan.newcolorus.widget.tutorial.TutorialChatDialog;

public class QuestTutorialHelper {

    public static void showTutorialChat(final int step, final TutorialCallback afterCallback) {
        Activity activity = GlobalApplication.getCurrentActivity();
        if (ObjectUtils.isNull(activity)) return;
        // Without a current BasicActivity nothing is shown and the callback never runs.
        if (!(activity instanceof BasicActivity)) return;

        TutorialChatDialog dialog = TutorialChatDialog.newInstance(step, new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                // A null callback is allowed; the chat then just closes.
                if (!ObjectUtils.isNull(afterCallback)) {
                    afterCallback.onConfirm();
                }
            }
        });
        DialogHelper.showDialog(dialog, "quest_tutorial_chat");
    }

    public interface TutorialCallback {
        void onConfirm();
    }
}
