/*
 * Draws one quest card and routes its taps to a QuestContentListener. bindQuest picks between two
 * layouts: once a quest is both achieved and rewarded, only a remaining-time label shows.
 * Otherwise the card shows icon, title, description, progress and a reward badge, lit or dimmed by
 * whether the reward can be collected. The view registers with PopupScheduler while its attributes
 * are set up and unregisters in releaseResources, and between the two each onTick rewrites the
 * remaining-time label. The refresh icon and a collectable panel are handled in onClick; a plain
 * panel tap goes through an inline listener.
 */
package com.valravan.newcolorus.widget.quest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.QuestInfo;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.widget.TitanOneTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <pre>
 * 파일명 : QuestContentView.java
 * 패키지 : com.valravan.newcolorus.widget.quest
 * </pre>
 * <p><b>[퀘스트 컨텐츠 뷰]</b></p>
 */
public class QuestContentView extends BaseFrameLayout implements View.OnClickListener, PopupScheduler.PopupCallback {

	/******************************
	* 변수
	******************************/
	/* 액션 */
	private ScaleTouchListener clickAnimator;
	
	/* 뷰 */
	private ProgressBar progressBar;
	private ResizeTextView nameText;
	private ResizeTextView descriptionText;
	private ResizeTextView countText;
    /**
     * Shown only in the achieved-and-rewarded state; its text is written by updateRemainingTime,
     * not by bindQuest, so it fills in on the next tick.
     */
    private RoundedCornerTextView remainingTimeText;
	private IconView refreshIcon;
	private LoadImageView questIcon;
	private IconView rewardIcon;
    private TitanOneTextView rewardAmountText;
    /**
     * Card body; its click listener is reassigned on every bind, either to the content-click
     * handler or to this view when a reward is collectable.
     */
    private RoundedCornerLinearLayout contentPanel;
    private FrameLayout rewardPanel;
	
	/* 값 */
	private Quest quest;
	
	/* 리스너 */
	private QuestContentListener listener;
	
	
	
	/******************************
	* 초기화 함수
	******************************/
	public QuestContentView(Context context) {
		this(context, null);
	}
	
	public QuestContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
		// Lets children draw into this view's padding area instead of being cut off at it.
		setClipToPadding(false);
		// Paired with removeCallback in releaseResources; while registered the scheduler can call
		// onTick, onMoneyReceived and onFinish.
		PopupScheduler.getInstance().addCallback(this, false);
	}
	
	@Override
	public void initStyle() {
		super.initStyle();
		
		// Built with default settings; onClick needs it to play the release animation before
		// reporting a collected reward.
		clickAnimator = new ScaleTouchListener.Builder().build();
	}
	
	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		
        rewardPanel = (FrameLayout) findViewById(R.id.content_quest_framelayout_reward_panel);
		rewardIcon = (IconView) findViewById(R.id.content_quest_iconview_reward);
		refreshIcon = (IconView) findViewById(R.id.content_quest_iconview_refresh);
		questIcon = (LoadImageView) findViewById(R.id.content_quest_loadimageview_icon);
		progressBar = (ProgressBar) findViewById(R.id.content_quest_progressbar);
        contentPanel = (RoundedCornerLinearLayout) findViewById(R.id.content_quest_roundedcornerlinearlayout_content_panel);
		remainingTimeText = (RoundedCornerTextView) findViewById(R.id.content_quest_roundedcornertextview_remaining_time);
		nameText = (ResizeTextView) findViewById(R.id.content_quest_resizetextview_name);
		descriptionText = (ResizeTextView) findViewById(R.id.content_quest_resizetextview_description);
		countText = (ResizeTextView) findViewById(R.id.content_quest_resizetextview_count);
        rewardAmountText = (TitanOneTextView) findViewById(R.id.content_quest_titanonetextview_reward_amount);
    }
	
	@Override
	public void initData() {
		super.initData();
		
		// Scaled sizes and spacing for the card; the refresh icon gets two negative margins so it
		// extends past its normal bounds.
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.content_quest_framelayout_progress_panel), -1, 26);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardPanel, 24, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.content_quest_framelayout_progress_panel), 0, 16, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(refreshIcon, 0, -14, -14, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(questIcon, 0, 0, 24, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionText, 0, 10, 0, 0);
		ScreenScaler.getInstance().setViewPaddingScaled(this, 48, 20, 48, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentPanel, 24);
	}

	@Override
	public void initViews() {
		super.initViews();
	}
	
	@Override
	public void updateSize(int width, int height) {
		super.updateSize(width, height);
	}
	
	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);
	}
	
	@Override
	public void onValueChanged(int percent) {
		super.onValueChanged(percent);
	}
	
	@Override
	public void releaseResources() {
		// Unregistered first so no later tick reaches updateRemainingTime on this view.
		PopupScheduler.getInstance().removeCallback(this);
		super.releaseResources();
	}



    /******************************
     * 이벤트 함수
     ******************************/
    @Override
    public void onClick(View v) {
        // The tap sound plays for both cases, even when no listener is set.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {

            /* 리프레쉬 */
            case R.id.content_quest_iconview_refresh:
                if(ObjectUtils.isNull(listener)) return;
                listener.onQuestRefresh(quest);
                break;

            /* 보상 받기 */
            case R.id.content_quest_roundedcornerlinearlayout_content_panel:
                if(ObjectUtils.isNull(clickAnimator)) return;

                // The listener is told only after the release animation ends; if clickAnimator is
                // null nothing is reported at all.
                clickAnimator.animateRelease(v, new ScaleTouchListener.AnimationListener() {

                    @Override
                    public void onEnd(View view) {
                        if(ObjectUtils.isNull(listener)) return;
                        listener.onRewardCollected(quest);
                    }
                });
                break;
        }
    }

	/**
	 * 남은 시간 갱신을 위해 틱이 발생했습니다.<p/>
	 * 
	 */
	@Override
	public void onTick() {
		updateRemainingTime();
	}

	/**
	 * Money and finish events from the scheduler are not used by this card.
	 */
	@Override
	public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> moneyTypes) {}
	
	@Override
	public void onFinish() {}
	
	
	
	/******************************
	* 일반
	******************************/
	/**
	 * 퀘스트 컨텐츠 리스너를 설정합니다.<p/>
	 * 
	 * @param listener 퀘스트 컨텐츠 리스너
	 */
	public void setOnQuestContentListener(QuestContentListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 퀘스트를 바인딩합니다.<p/>
	 * 
	 * @param quest 퀘스트
	 */
	public void bindQuest(Quest quest, final boolean clickable) {
		// A null quest keeps whatever was bound before.
		if(ObjectUtils.isNull(quest)) return;
		/* 퀘스트 */
		this.quest = quest;
        // Default panel action in every state; further down it is replaced by this view when the
        // reward is ready to collect.
        contentPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();
                if(ObjectUtils.isNull(listener)) return;
                listener.onContentClick();
            }
        });

		/* 보상까지 수령했을 경우 남은 시간만 표시합니다. */
		if(quest.isGoal() && quest.isRewarded()) {
            // INVISIBLE rather than GONE keeps the panel's space, so the card keeps its size while
            // only the time label shows.
            contentPanel.setVisibility(INVISIBLE);
            remainingTimeText.setVisibility(VISIBLE);
			
			/* 리프레쉬 아이콘 비노출 */
			refreshIcon.setVisibility(View.GONE);
			// Clearing the listener as well as hiding the icon stops refresh taps set up by an
			// earlier bind.
			refreshIcon.setOnClickListener(null);
		} else {
			
			/* 퀘스트 타입 */
			QuestInfo.QuestType type = quest.getType();
			
			/* 이미지 */
			questIcon.loadResource(QuestInfo.getQuestIcon(type)).sizeRes(110, 110).apply();

            /* 보상 */
            Reward reward = quest.getReward();
            // Without a reward or a first reward item, the badge keeps whatever icon and amount it
            // showed before.
            if(!ObjectUtils.isNull(reward)) {

                /* 첫번째 보상 아이템 */
                MoneyProduct rewardItem = reward.getRewardItem(0);
                if(!ObjectUtils.isNull(rewardItem)) {

                    /* 리워드 타입 */
                    MoneyInfo.MoneyType rewardType = rewardItem.getMoneyType();
                    // Stays 0 for any money type other than the three handled below.
                    int resId = 0;
                    int color;

                    /* 목표를 달성했을 경우 */
                    if(quest.isGoal() && !quest.isRewarded()) {
                        // Collectable state (achieved, not yet rewarded): lit badge art and the
                        // currency's own outline color.
                        switch (rewardType) {

                            case HEART:
                                resId = R.drawable.amount_heart_on;
                                break;

                            case GOLD:
                                resId = R.drawable.amount_gold_on;
                                break;

                            case JEWEL:
                                resId = R.drawable.amount_jewel_on;
                                break;
                        }

                        color = MoneyInfo.getColor(rewardType);

                        /* 리스너 설정 */
                        contentPanel.setOnClickListener(QuestContentView.this);
                    } else {
                        // Any other state: dimmed badge art and a shared default outline color.
                        switch (rewardType) {

                            case HEART:
                                resId = R.drawable.amount_heart_off;
                                break;

                            case GOLD:
                                resId = R.drawable.amount_gold_off;
                                break;

                            case JEWEL:
                                resId = R.drawable.amount_jewel_off;
                                break;
                        }

                        color = AndroidUtils.getColor(R.color.quest_reward_amount_defalut_outline);
                    }

                    /* 아이콘 */
                    try {
                        // A failure while loading or sizing the icon is caught and logged, so the
                        // amount, progress and texts below are still bound.
                        rewardIcon.setDrawableResId(resId).setScaledSize(ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId)).refresh();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    /* 수량 */
                    rewardAmountText.setText(String.valueOf(rewardItem.getBasePrice()));
                    // Outline width is 3 units scaled by screen height.
                    rewardAmountText.setOutline(color, ScreenScaler.getInstance().scaleHeight(3));
                }
            }
			
			/* 프로그래스 바 */
			progressBar.setProgressDrawable(AndroidUtils.getDrawable(quest.isGoal() ? R.drawable.progressbar_achievement_max : R.drawable.progressbar_achievement));
			// Max and progress come straight from the quest; for example 3 of 10 fills the bar to
			// 30%, and the same numbers give the count text "3/10".
			progressBar.setMax(quest.getGoalCount());
			progressBar.setProgress(quest.getUserGoalCount());
			
			/* 퀘스트 명 */
			nameText.setText(QuestInfo.getQuestTitle(type));
			
			/* 퀘스트 설명 */
			descriptionText.setText(quest.getDescription());
			
			/* 퀘스트 카운트 */
			countText.setText(quest.getUserGoalCount() + "/" + quest.getGoalCount());
			
			/* 리프레쉬 가능 여부 */
			if(clickable && !quest.isGoal() && !quest.isRefresh()) {

				/* 리프레쉬 아이콘 노출 */
				refreshIcon.setVisibility(View.VISIBLE);
				// Refresh is offered only when the caller allows it, the goal is not yet met and
				// the quest has not been refreshed; bound with clickable false the icon is always
				// hidden.
				refreshIcon.setOnClickListener(this);
			} else {

				/* 리프레쉬 아이콘 숨김 */
				refreshIcon.setVisibility(View.GONE);
				refreshIcon.setOnClickListener(null);
			}
			
			/* 정상 */
            contentPanel.setVisibility(View.VISIBLE);
            // Mirror of the rewarded state: panel shown, time label hidden.
            remainingTimeText.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * 남은 시간을 갱신합니다.<p/>
	 */
	private void updateRemainingTime() {
		// Runs on each tick; does nothing before a quest is bound or while the bound quest is not
		// both achieved and rewarded.
		if(ObjectUtils.isNull(quest)) return;
		
		/* 보상까지 수령한 상태 */
		if(quest.isGoal() && quest.isRewarded()) {
			
			/* 남은 시간 */
			remainingTimeText.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.remain_time_format), QuestManager.getInstance().getRemainingTimeText()));
		}
	}
	
	
	
	/******************************
	* 추상 함수
	******************************/
	
	/**
	 * 인플레이트할 레이아웃 리소스 아이디를 반환합니다.<p/>
	 * 
	 * @return 레이아웃 리소스 아이디
	 */
	@Override
	public int getInflateResourceId() {
		return R.layout.view_quest_content;
	}
	
	
	/**
	 * <pre>
	 * 파일명 : QuestContentView.java
	 * 패키지 : com.valravan.newcolorus.widget.quest
	 * </pre>
	 * <p><b>[퀘스트 컨텐츠 리스너]</b></p>
	 */
	public interface QuestContentListener {
		
		/**
		 * 컨텐츠가 클릭됬습니다.<p/>
		 */
		public void onContentClick();
		
		/**
		 * 보상을 획득했습니다.<p/>
		 * 
		 * @param quest 퀘스트
		 */
		public void onRewardCollected(Quest quest);
		
		/**
		 * 퀘스트 재생성<p/>
		 * 
		 * @param quest 퀘스트
		 */
		public void onQuestRefresh(Quest quest);
	}
}
