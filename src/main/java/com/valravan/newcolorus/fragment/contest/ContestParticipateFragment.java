/*
 * Shows the contest currently in progress, with a countdown and a shrinking progress bar, and
 * queues result dialogs for finished contests the user has not opened yet. setupViews asks the
 * server for contest data. The success callback fills contest and unreadContests and calls
 * refreshContent, which shows the first pending result and then the contest state or a preparing
 * message. When the contest is shown, timerRunning is set and each onTick redraws the time text
 * and the ClipDrawable level until the time window ends or the status is lost. Result dialogs open
 * ContestResultActivity, and its return in onResume shows the next queued result.
 */
package com.valravan.newcolorus.fragment.contest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.ContestResultActivity;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.widget.contest.ContestParticipateChallengeTextView;
import com.valravan.newcolorus.widget.contest.ContestResultPreviewDialog;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 참여
 */

public class ContestParticipateFragment extends MainPageFragment implements
		PopupScheduler.PopupCallback {

	/**
	 * Current contest, filled from the "contest_info" key. It stays null until a response carries
	 * that key, and every click and tick handler checks for null.
	 */
	private Contest contest;
	/**
	 * Results not yet opened, used as a queue: showNextReward takes index 0 and removes it. Each
	 * successful response replaces the whole list.
	 */
	private ArrayList<Contest> unreadContests = new ArrayList<Contest>();
	/**
	 * Lets onTick redraw. showContest sets it for known statuses; showPreparing and an
	 * out-of-window tick clear it.
	 */
	private boolean timerRunning;

	/**
	 * Set in onActivityResult so that onResume, which runs after it, opens the next queued result.
	 */
	private boolean returnedFromActivity;
	/**
	 * Last level given to progressDrawable, so setLevel is called only on change. It starts at 0,
	 * so a first computed level of 0 is never applied.
	 */
	private int progressLevel;

	private ContestParticipateChallengeTextView challengeTextView;
	private FrameLayout progressPanel;
	private FrameLayout remainingPanel;
	private ImageView progressBar;
	private ClipDrawable progressDrawable;
    private LoadImageView canvasImage;

	private LoadImageView lightImage;
	private LoadImageView progressBgImage;
	private ResizeTextView timeText;
	private ResizeTextView remainingTimeText;

	private ScaleTouchListener joinChecker;

	public static ContestParticipateFragment newInstance() {
		ContestParticipateFragment fragment = new ContestParticipateFragment();
		return fragment;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_contest_participate;
	}

	@Override
	public void setupViews(final View parent) {
		super.setupViews(parent);
		initLight();
		// initLight and the request callbacks use the bound view fields, so the views must be
		// bound before these run.
		requestContestInfo();
		// The matching removeCallback is in releaseCache.
		PopupScheduler.getInstance().addCallback(this, false);
	}

	/**
	 * 데이터를 초기화 한다.
	 */
	@Override
	public void initData() {
		super.initData();
		// Built here and null-checked in the challenge click handler, so a click before initData
		// does nothing.
		joinChecker = new ScaleTouchListener.Builder().build();
	}

	/**
	 * 뷰를 바인딩 한다.
	 */
	@Override
	public void bindViews(final View parent) {
		super.bindViews(parent);

        challengeTextView = parent.findViewById(R.id.contest_participate_contestparticipatechallengetextview);
        progressPanel = parent.findViewById(R.id.contest_participate_framelayout_progress_panel);
        remainingPanel = parent.findViewById(R.id.contest_participate_framelayout_remaining_panel);
        progressBar = parent.findViewById(R.id.contest_participate_imageview_progress_bar);
        // The cast needs the progress bar's image to be a ClipDrawable, or binding throws
        // ClassCastException. onTick drives its level from 0 to 10000.
        progressDrawable = (ClipDrawable) progressBar.getDrawable();
		canvasImage = parent.findViewById(R.id.contest_participate_loadimageview_canvas_img);
		lightImage = parent.findViewById(R.id.contest_participate_loadimageview_light);
		progressBgImage = parent.findViewById(R.id.contest_participate_loadimageview_progress_bg);
        timeText = parent.findViewById(R.id.contest_participate_resizetextview_time);
		remainingTimeText = parent.findViewById(R.id.contest_participate_resizetextview_remaining_time);
		// Blur radius and x/y offsets scale with screen height, so the shadow keeps its look on
		// every screen size.
		remainingTimeText.setShadowLayer(ScreenScaler.getInstance().scaleHeight(2), ScreenScaler
				.getInstance().scaleHeight(1), ScreenScaler.getInstance()
				.scaleHeight(1), AndroidUtils.getColor(R.color.shadow));
	}

	/**
	 * 사이즈 및 스케일 주요 설정
	 */
	@Override
	public void initListeners(final View parent) {
		super.initListeners(parent);

		// Sizes are scaled by height and margins by width. -2 is the Android WRAP_CONTENT
		// constant, so the time text keeps its natural width.
		ScreenScaler.getInstance().setViewSizeScaledHeight(challengeTextView, 124, 124);
		ScreenScaler.getInstance().setViewSizeScaledHeight(progressPanel, 600, 301);
        ScreenScaler.getInstance().setViewSizeScaledHeight(remainingPanel, 580, 106);
        ScreenScaler.getInstance().setViewSizeScaledHeight(parent.findViewById(R.id.contest_participate_loadimageview_canvas_bg), 376, 376);
        ScreenScaler.getInstance().setViewSizeScaledHeight(canvasImage, 320, 320);
		ScreenScaler.getInstance().setViewSizeScaledHeight(timeText, -2, 54);

        ScreenScaler.getInstance().setViewMarginScaledWidth(parent.findViewById(R.id.contest_participate_framelayout_canvas_panel), 0, 0, 0, 94);
        ScreenScaler.getInstance().setViewMarginScaledWidth(parent.findViewById(R.id.contest_participate_loadimageview_bg), 0, 0, 0, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(parent.findViewById(R.id.contest_participate_framelayout_content_panel), 0, 0, 0, 96);

		ScreenScaler.getInstance().setViewMarginScaledWidth(timeText, 0, 0, 0, 818);
		ScreenScaler.getInstance().setViewMarginScaledWidth(remainingPanel, 4);

	}

	@Override
	public void initExtras(View parent) {
		super.initExtras(parent);
        challengeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectUtils.isNull(joinChecker)) {
                    return;
                }

                // The purchase dialog opens only after the scale animation ends, not on the touch
                // itself.
                joinChecker.animateClick(v, new ScaleTouchListener.AnimationListener() {
                    @Override
                    public void onEnd(final View v) {
                        showPurchaseDialog();
                    }
                });
            }
        });
    }

	/**
	 * 사용한 리소스를 해제한다.
	 */
	@Override
	public void releaseCache() {
		if (!ObjectUtils.isNull(requestTask)) {
			requestTask.removeAllListeners();
			requestTask.removeAllUpdateListeners();
			requestTask.cancel();
		}

		// Detaching the drawable and nulling the field makes later ticks skip setLevel.
		if (!ObjectUtils.isNull(progressDrawable)) {
			progressBar.setImageDrawable(null);
			progressDrawable = null;
		}

		PopupScheduler.getInstance().removeCallback(this);
		super.releaseCache();
	}

	@Override
	public void onTick() {
        if (ObjectUtils.isNull(contest)) {
            return;
        }

		AppLog.error("realDate : " + TimerInfo.getElapsedTime());
		AppLog.error("endDate : " + contest.getEndDate());
		AppLog.error("startDate : " + contest.getLastDate());
		// The time string is hours:minutes:seconds, taken from time[2], time[1] and time[0] of the
		// split duration up to the end date.
		if (timerRunning) {
			String timeString = "";
			int currentProgressLevel = 0;
			try {
				String currentDate = TimerInfo.getElapsedTime();
				long[] time = DateInfo.splitDuration(currentDate, contest.getEndDate(),
						DateInfo.TimeType.HOU);
                timeString = String.format(Locale.KOREA,"%02d:%02d:%02d", time[2], time[1], time[0]);

				// Progress runs from the contest's last date to its end. endDateLong is the window
				// length and dateLong is the time elapsed inside it.
				long startDateLong = contest.getLastDateMillis();
				long endDateLong = contest.getEndMillis() - startDateLong;
				long dateLong = DateInfo.parseToMillis(currentDate) - startDateLong;

				AppLog.error("startDateLong : " + startDateLong);
				AppLog.error("endDateLong : " + endDateLong);
				AppLog.error("dateLong : " + dateLong);
				// Outside the window the timer stops, and showPreparing runs below. If parsing
				// throws instead, the timer keeps running with an empty string and level 0.
				if (dateLong < 0 || dateLong > endDateLong) {
					timerRunning = false;
				} else {
					// The bar shrinks from full to empty. For example, a 10 h window (36,000,000
					// ms) with 2.5 h gone gives 9,000,000 × 10000 / 36,000,000 = 2500, so the
					// level is 10000 − 2500 = 7500. The min and max calls keep the level within
					// 0–10000.
					currentProgressLevel = (int) Math
							.max(10000
									- Math.min(dateLong * (10000.0f / endDateLong), 10000.0f), 0.0f);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			ContestInfo.ContestJoinStatus joinStatus = contest.getJoinStatus();
			if (!ObjectUtils.isNull(joinStatus)) {
				// Statuses other than WAIT and JOIN, such as PUBLISHED, show the published message
				// with the time and title and leave the bar as it is.
				if (joinStatus != ContestInfo.ContestJoinStatus.WAIT
						&& joinStatus != ContestInfo.ContestJoinStatus.JOIN) {
					try {
						remainingTimeText.setText(TextUtil.fromHtml(String.format(Locale.KOREA,
								AndroidUtils.getString(R.string.contest_participate_published),
								timeString, contest.getTitle())));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					remainingTimeText.setText(String.format(Locale.KOREA,AndroidUtils.getString(R.string.remain_time_format),
							timeString));
					if (progressLevel != currentProgressLevel) {
						progressLevel = currentProgressLevel;
						if (!ObjectUtils.isNull(progressDrawable)) {
							progressDrawable.setLevel(currentProgressLevel);
						}
					}
				}
			} else {
				timerRunning = false;
			}

			if (!timerRunning) {
                showPreparing();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		returnedFromActivity = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (returnedFromActivity) {
			returnedFromActivity = false;
			// Continues the chain of unread results one dialog at a time. Each result's activity
			// return brings up the next one.
			showNextReward();
		}
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onShown() {

	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onSubTabSelected(int position) {

	}

	@Override
	public void onScrollStateChanged(int a, int b, boolean z) {

	}

	@Override
	public void onScreenEvent(UserRank userRank) {
	}

	@Override
	public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {

	}

	@Override
	public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> received) {

	}

	private void initLight(){
		// Shifts the light image up by 360 height-scaled units before showing it.
		ViewHelper.setTranslationY(lightImage, -ScreenScaler.getInstance().scaleHeight(360));
		lightImage.setVisibility(View.VISIBLE);
	}

	private ObjectAnimator requestTask;
	private void requestContestInfo() {
		// Asks for contests in PROGRESS status, sending the enum ordinal and the login token.
		// onFailure does nothing, so on error the screen keeps whatever it showed before.
		new Server().get(NetInfo.RequestAPI.PLAY_GET_CONTESTINFO)
				.setListener(new Server.ResponseListener() {
					@Override
					public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
						try {
							JSONObject data = response.getJson();
							if (!data.isNull("contest_info")) {
								// Without this key the previous contest value is kept. On the
								// first load it stays null, and refreshContent then shows the
								// preparing state.
								contest = new Contest(data.getJSONObject("contest_info"));
								try {
									// The canvas is saved and then loaded locally. If that fails,
									// the contest is still shown.
									GameDatabase.getInstance().saveCanvas(contest.getDetail());
									GameDatabase.getInstance().loadContestCanvas(contest.getDetail());
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							unreadContests = new ArrayList<Contest>();
							if (!data.isNull("noread_contest_list")) {
								JSONArray unreadContestList = data.getJSONArray("noread_contest_list");
								for (int i = 0; i < unreadContestList.length(); i++) {
									// A JSONException here skips refreshContent, so the partly
									// filled list waits for the next showNextReward call.
									unreadContests.add(new Contest(unreadContestList.getJSONObject(i)));
								}
							}
							refreshContent();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(NetInfo.RequestAPI api, Server.Response response,
							ServerError error) {

					}
				})
				.putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("contest_status", ContestInfo.ContestStatus.PROGRESS.ordinal()).send();
	}

	private void refreshContent() {
		// The pending result dialog is shown first, whether or not a current contest exists.
		showNextReward();
		if (!ObjectUtils.isNull(contest)) {
			showContest();
		} else {
			showPreparing();
		}
	}

	private void showContest() {
        CanvasImageSource canvasImageSource = new CanvasImageSource(contest.getDetail());
        // The file path is the image signature, so a changed canvas file is not served from a
        // stale cached image.
        canvasImage.loadFile(canvasImageSource.getLoadPath(), canvasImageSource.getLoadType())
                .signature(canvasImageSource.getFilePath())
                .apply();

        if (!ObjectUtils.isNull(contest.getTitle())) {
            timeText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.time_str_format), contest.getTitle()));
        } else {
            timeText.setText(null);
        }

		ContestInfo.ContestJoinStatus joinStatus = contest.getJoinStatus();
		if (!ObjectUtils.isNull(joinStatus)) {
			switch (joinStatus) {
			// WAIT shows the challenge button, which leads to purchase, and leaves the canvas
			// unclickable.
			case WAIT:
                challengeTextView.setVisibility(View.VISIBLE);
                canvasImage.setOnClickListener(null);
                progressBar.setVisibility(View.VISIBLE);
				progressBgImage.loadResource(R.drawable.contest_participate_secondary_progress).apply();
				remainingTimeText.setTextSize(30);
				timerRunning = true;
				break;
			// JOIN hides the challenge button and makes the canvas open the paint page with the
			// contest's detail.
			case JOIN:
                challengeTextView.setVisibility(View.GONE);
                canvasImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ObjectUtils.isNull(contest)) {
                            try {
                                openPage(MainFragmentManager.MainPage.PAINT, new PageTransactionBuilder().withArgs(null, contest.getDetail()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                progressBar.setVisibility(View.VISIBLE);
				progressBgImage.loadResource(R.drawable.contest_participate_secondary_progress).apply();
				remainingTimeText.setTextSize(30);
				timerRunning = true;
				break;
			// PUBLISHED hides the bar and uses the smaller text size and the published background.
			// The timer keeps running so that onTick shows the published message.
			case PUBLISHED:
                challengeTextView.setVisibility(View.GONE);
                canvasImage.setOnClickListener(null);
				progressBar.setVisibility(View.GONE);
				progressBgImage.loadResource(R.drawable.contest_participate_published_bg).apply();
				remainingTimeText.setTextSize(22);
				timerRunning = true;
				break;
            // Other statuses change nothing and leave timerRunning as it was.
            default:
                break;
			}
		} else {
			showPreparing();
		}
	}

    /**
     * Stops tick updates and shows the preparing message. It is used when there is no contest, no
     * join status, or the time window has passed. Progress bar visibility is left unchanged.
     */
    private void showPreparing() {
        challengeTextView.setVisibility(View.GONE);
        canvasImage.setOnClickListener(null);
        progressBgImage.loadResource(R.drawable.contest_participate_published_bg).apply();
        remainingTimeText.setTextSize(22);
        remainingTimeText.setText(AndroidUtils.getString(R.string.contest_participate_preparing));
        timerRunning = false;
    }

	/**
	 * 열어 보지 않은 콘테스트의 결과가 있으면 첫 번째 결과의 보상 정보를 표시해준다
	 */
	private void showNextReward() {
		if (!ObjectUtils.isNull(unreadContests) && unreadContests.size() > 0) {
			Contest contest = unreadContests.get(0);
			// Removed before the dialog opens, so each result is offered only once per loaded
			// list.
			unreadContests.remove(contest);

			ContestResultPreviewDialog resultPreviewDialog = new ContestResultPreviewDialog();
			resultPreviewDialog.setContest(contest);
			resultPreviewDialog.setResultListener(new ContestResultPreviewDialog.ContestResultListener() {
				@Override
				public void onRewarded(Contest contest, Reward reward) {
					Intent intent = new Intent(getContext(), ContestResultActivity.class);
					intent.putExtra("contest", contest);
					intent.putExtra("reward", reward);
					// Request code 1. The zero transition below removes the activity switch
					// animation, and the return sets returnedFromActivity.
					startActivityForResult(intent, 1);
					((Activity) getContext()).overridePendingTransition(0, 0);
				}

				@Override
				public void onFailed() {

				}
			});
			DialogHelper.showDialogSafely(getChildFragmentManager(), resultPreviewDialog, "contest_reward");
		}
	}

	private void showPurchaseDialog() {
		// Nothing to buy until contest info has loaded.
		if (ObjectUtils.isNull(contest)) {
			return;
		}

		PurchaseDialog<Contest> purchaseDialog = new PurchaseDialog<Contest>();
		// Offers the current contest as a CONTEST item. The confirmed contest's detail is what the
		// paint page opens with.
		purchaseDialog.setItem(ItemInfo.ItemType.CONTEST, contest, false);
		purchaseDialog.setListener(new PurchaseDialog.Listener<Contest>() {
			@Override
			public void onConfirm(Contest contest) {
				if (!ObjectUtils.isNull(contest)) {
                    try {
                        openPage(MainFragmentManager.MainPage.PAINT, new PageTransactionBuilder().withArgs(null, contest.getDetail()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
				}
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
			}
		});
		DialogHelper.showDialogSafely(getChildFragmentManager(), purchaseDialog, "contest_purchase");
	}
}
