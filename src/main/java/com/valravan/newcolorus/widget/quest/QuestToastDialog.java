/*
 * Shows a transparent toast that slides up from below, shows queued quests one every three
 * seconds, then slides back down and dismisses when the queue runs out, on a tap or on back.
 * setupViews binds the first quest and starts the slide-in; each delayed handler message arrives
 * in onMessage and binds the next. The stats field marks a running animation, so slides and taps
 * are ignored while one is in progress. Slide-out never clears it, so once it starts no further
 * slide can begin.
 */
package com.valravan.newcolorus.widget.quest;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.manager.QuestManager;

import java.util.ArrayList;

/**
 * <pre>
 * 파일명 : QuestToastDialog.java
 * 패키지 : com.valravan.newcolorus.widget.quest
 * </pre>
 * <p><b>[퀘스트 토스트 팝업]</b></p>
 */
public class QuestToastDialog extends BaseDialogFragment implements View.OnClickListener, MessageCallback {

	/******************************
	* 변수
	******************************/
    /* 뷰 */
    private FrameLayout contentPanel;

	/* 값 */
	private ArrayList<Quest> pendingQuests;
	
	/* 기타 */
	private ObjectAnimator animator;
	/**
	 * Distance below the resting position at which the panel is hidden; also used as the panel's
	 * height.
	 */
	private int hiddenOffset;
	private QuestContentView questContent;
	/**
	 * Posts the delayed messages that drive the quest rotation back to onMessage.
	 */
	protected WeakHandler handler;
	
	
	
	/******************************
	* 초기화 함수
	******************************/
	/**
	 * 인스턴스를 생성합니다.<p/>
	 * 
	 * @param quests 퀘스트 리스트
	 * @return 퀘스트 토스트 팝업
	 */
	public static QuestToastDialog newInstance(ArrayList<Quest> quests) {
		QuestToastDialog toast = new QuestToastDialog();
		toast.setQuests(quests);
		return toast;
	}

	public QuestToastDialog() {
		pendingQuests = new ArrayList<Quest>();
		// The handler is given this dialog as its message callback.
		handler = new WeakHandler(this);
	}

	@Override
	protected int getDialogStyle() {
		return R.style.TransparentDialog;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.toast_quest;
	}
	
	/**
	 * Binding the first quest before sliding in means the panel appears already filled. With an
	 * empty queue, showNextQuest starts the slide-out first, so the slide-in that follows returns
	 * early.
	 */
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		
		/* 퀘스트 노출 */
		showNextQuest();
		
		/* 슬라이드 인 */
		slideIn();
	}
	
	/**
	 * hiddenOffset is set here and read by initListeners, so this step must run before it.
	 */
	@Override
	public void initData() {
		super.initData();
		
		/* 숨김 오프셋 */
		hiddenOffset = ScreenScaler.getInstance().scaleHeight(300);
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);

        contentPanel = (FrameLayout) view.findViewById(R.id.toast_quest_framelayout_content_panel);
		questContent = (QuestContentView) view.findViewById(R.id.toast_quest_questcontentview);
	}
	
	@Override
	public void initListeners(View view) {
		super.initListeners(view);

        // Panel height equals the hidden offset, so a translation by that amount moves it a full
        // panel height down.
        ScreenScaler.getInstance().setViewSize(view.findViewById(R.id.toast_quest_framelayout_content_panel), -1, hiddenOffset);
        ScreenScaler.getInstance().setViewMarginScaledWidth(questContent, 0, 0, 0, 48);
	}

	@Override
	public void initExtras(View view) {
		super.initExtras(view);
		// A tap anywhere on the dialog's root view slides it out.
		view.setOnClickListener(this);
		
		questContent.setOnQuestContentListener(new QuestContentView.QuestContentListener() {
			
			@Override
			public void onRewardCollected(Quest quest) {
				// A collected reward and a plain content tap both open the full quest dialog and
				// slide this toast out.
				QuestManager.getInstance().showQuestDialog();
				
				/* 슬라이드 아웃 */
				slideOut();
			}
			
			@Override
			public void onQuestRefresh(Quest quest) {}

			@Override
			public void onContentClick() {
				QuestManager.getInstance().showQuestDialog();
				
				/* 슬라이드 아웃 */
				slideOut();
			}
		});
	}
	
	@Override
	public void clearCache() {
		if(!ObjectUtils.isNull(animator)) {
			// Removing the listeners keeps a running animation's end callback from calling dismiss
			// or resetting stats after teardown.
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
		}
		
		pendingQuests.clear();
		handler.detach();
		super.clearCache();
	}
	
	
	
	/******************************
	* 이벤트 함수
	******************************/
	@Override
	public void onClick(View v) {
		if(isWorking()) return;
		
		/* 슬라이드 아웃 */
		slideOut();
	}
	
	@Override
	public void onMessage(Message msg) {
		
		/* 퀘스트 노출 */
		showNextQuest();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			
			// Back slides the toast out instead of closing it at once.
			@Override
			public void onBackPressed() {
				
				/* 슬라이드 아웃 */
				slideOut();
			};
		};
		return dialog;
	}

	
	
	/******************************
	* 일반
	******************************/
	/**
	 * 퀘스트 리스트를 설정합니다.<p/>
	 * 
	 * @param quests 보류중인 퀘스트 리스트
	 */
	public void setQuests(ArrayList<Quest> quests) {
		// Keeps the caller's list itself, so the removals in showNextQuest and the clear in
		// clearCache change that same list.
		this.pendingQuests = quests;
	}
	
	/**
	 * 퀘스트를 노출합니다.<p/>
	 */
	private void showNextQuest() {
		// Each call consumes the head of the queue; three quests are shown at 0, 3 and 6 seconds,
		// and the empty check at 9 seconds starts the slide-out.
		if(pendingQuests.size() <= 0) {

			/* 퀘스트가 없을 경우 슬라이드 아웃 */
			slideOut();
			return;
		}
		/* 보류중인 첫번째 퀘스트 가져옴 */
		Quest pendingQuest = pendingQuests.get(0);
		
		/* 보류중인 첫번째 퀘스트 삭제 */
		pendingQuests.remove(0);
		
		/* 퀘스트 노출 */
		questContent.bindQuest(pendingQuest, false);
		
		/* 3초 뒤에 다시 진입합니다. */
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	
	/**
	 * 슬라이드 인.<p/>
	 */
	private void slideIn() {
		if(isWorking()) return;
		
		// Marks the animation as running; onAnimationEnd resets it so later taps and the slide-out
		// can proceed.
		this.stats = ViewStats.Stats.WORKING;
		
		/* 오프셋 적용 */
		com.nineoldandroids.view.ViewHelper.setTranslationY(contentPanel, hiddenOffset);
		
		contentPanel.setVisibility(View.VISIBLE);
		
		// Listeners of the earlier animator are removed so its end callback cannot act against the
		// new animation's state.
		if(!ObjectUtils.isNull(animator)) {
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
		}
		
		/* 모션 */
		animator = ObjectAnimator.ofFloat(contentPanel, "translationY", new float[] { com.nineoldandroids.view.ViewHelper.getTranslationY(contentPanel), 0 });
		animator.addListener(new SimpleAnimatorListener() {
			
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				stats = ViewStats.Stats.NONE;
			}
		});
		
		// Both slides last 300 ms.
		animator.setDuration(300L).start();
	}
	
	/**
	 * 슬라이드 아웃.<p/>
	 */
	private void slideOut() {
		if(isWorking()) return;
		
		this.stats = ViewStats.Stats.WORKING;
		
		if(!ObjectUtils.isNull(animator)) {
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
		}
		
		/* 모션 */
		animator = ObjectAnimator.ofFloat(contentPanel, "translationY", new float[] { com.nineoldandroids.view.ViewHelper.getTranslationY(contentPanel), hiddenOffset });
		animator.addListener(new SimpleAnimatorListener() {
			
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				try {
					// A dismiss failure is caught and logged instead of escaping the animation
					// callback.
					dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		
		animator.setDuration(300L).start();
	}
}
