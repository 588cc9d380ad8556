package com.valravan.newcolorus.widget.tutorial;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.user.MyUser;

import java.util.ArrayList;

/**
 * Dialog that plays a fixed script of portrait and message pairs for a tutorial stage on one
 * TutorialChat, then calls the caller's listener and closes. newInstance stores the stage and the
 * listener, and setupViews turns the stage into two parallel lists and starts the chain. Each tap
 * that finishes a message makes showNext pop the next pair; once either list is empty, it reports
 * to the listener and dismisses. Because the dialog is not cancelable, the script is the only way
 * out of it.
 */
public class TutorialChatDialog extends BaseDialogFragment {

	private TutorialChat chat;
	private TutorialChat.OnFinishListener callback;
	private int stage;
	
	public static TutorialChatDialog newInstance(int stage, TutorialChat.OnFinishListener callback) {
		TutorialChatDialog newInstance = new TutorialChatDialog();
		newInstance.setStage(stage);
		newInstance.setOnFinishListener(callback);
		return newInstance;
	}
	
	@Override
	public int getLayoutRes() {
		return R.layout.dialog_tutorial_chat;
	}
	
	@Override
	protected int getDialogStyle() {
		return R.style.TransparentDialog;
	}
	
	@Override
	public void setupViews(View root) {
		super.setupViews(root);
		// Back presses and outside touches do not close the dialog, so only reaching the end of
		// the script dismisses it.
		setCancelable(false);
		// Needs chat to have been found and the stage to have been set before this point.
		showMessages();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View root) {
		super.initViews(root);
		chat = (TutorialChat) root.findViewById(R.id.tutorial_chat_tutorialchat);
	}

	@Override
	public void initListeners(View root) {
		super.initListeners(root);
	}

	@Override
	public void initExtras(View root) {
		super.initExtras(root);
	}

	public void setStage(int stage) {
		this.stage = stage;
	}
	
	public void setOnFinishListener(TutorialChat.OnFinishListener callback) {
		this.callback = callback;
	}
	
	private void showMessages() {
		// icons and messages are matched by index, and each stage adds the same number of each: 3,
		// 3, 4, 2 and 2 for stages 1 to 5.
		final ArrayList<Integer> icons = new ArrayList<Integer>(); 
		final ArrayList<CharSequence> messages = new ArrayList<CharSequence>(); 
		
		switch (stage) {
		case 1:
			icons.add(R.drawable.tutorial_chat_hue_character_icon_02);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_01);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_03);
			
			// If a string lookup throws, the messages list ends short, and showNext stops at the
			// shorter list, so the extra icons are never shown.
			try {
				// The first message is parsed as HTML, and the third has the user's name inserted
				// into its HTML template.
				messages.add(TextUtil.fromHtml(AndroidUtils.getString2(R.string.fix_tutorial_message_01_01)));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_01_02));
				messages.add(TextUtil.formatHtml(AndroidUtils.getString2(R.string.fix_tutorial_message_01_03), new String[]{MyUser.getInstance().getUserName()}));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 2:
			icons.add(R.drawable.tutorial_chat_hue_character_icon_04);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_03);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_04);
			
			try {
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_01_04));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_01_05));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_01_06));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 3:
			icons.add(R.drawable.tutorial_chat_hue_character_icon_01);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_01);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_02);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_01);
			
			try {
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_01));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_02));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_03));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_04));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 4:
			icons.add(R.drawable.tutorial_chat_hue_character_icon_04);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_03);
			
			try {
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_05));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_02_06));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 5:
			icons.add(R.drawable.tutorial_chat_hue_character_icon_01);
			icons.add(R.drawable.tutorial_chat_hue_character_icon_04);
			
			try {
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_03_01));
				messages.add(AndroidUtils.getString2(R.string.fix_tutorial_message_03_02));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		default:
			// Any stage outside 1 to 5 leaves both lists empty, so showNext reports and dismisses
			// at once without showing anything.
			break;
		}

		showNext(icons, messages, callback);
	}

	// Shows the queued messages one by one; when none are left, notifies the callback and closes.
	private void showNext(final ArrayList<Integer> icons, final ArrayList<CharSequence> messages, final TutorialChat.OnFinishListener callback) {
		// Null lists count as empty, which ends the chain.
		if (ObjectUtils.isNull(icons) || ObjectUtils.isNull(messages) || icons.size() <= 0 || messages.size() <= 0) {
			callback.onFinish();
			dismiss();
			return;
		}
		// Consumes the head of both lists; every later call closes over the same lists, so each
		// tap advances one pair. For example, stage 4 shows two messages, and the third call finds
		// both lists empty and finishes.
		int baseResourceId = icons.get(0);
		icons.remove(0);
		CharSequence message = messages.get(0);
		messages.remove(0);
		
		// showWithHue labels each message "HUE"; the next pair is requested from the chat's finish
		// callback rather than in a loop, so each message waits for its tap.
		chat.showWithHue(baseResourceId, message, new TutorialChat.OnFinishListener() {
			@Override
			public void onFinish() {
				showNext(icons, messages, callback);
			}
		});
	}
}
