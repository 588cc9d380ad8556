/*
 * Gates rewarded video ads from the Vungle SDK behind a per-placement cooldown kept in
 * AppPreferences. showAd first asks getLastViewDate, which drops a stored time that has expired;
 * if a stored time remains, it reports the cooldown instead of playing. Otherwise it installs a
 * fresh event listener. Then it either records the next allowed time and plays a preloaded ad, or
 * requests a load and reports the ad as unavailable. SDK end and failure events reach the
 * AdCallback through a Handler, and pauseAd and resumeAd forward lifecycle calls to the SDK.
 */
package com.valravan.newcolorus.manager;

import android.os.Handler;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.TimerInfo;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class ADManager {

	public enum ADType{
		VUNGLE
	}

	public enum ADPlacement{
		/**
		 * Each constant carries the placement id that is passed to the SDK and also used as the
		 * preference key for that placement's cooldown.
		 */
		DAILY_BONUS("LOGIN1498794"),
		SHOP_JEWEL("STOREIS27340"),
		SHOP_HEART("STOREHE40246"),
		SHOP_GOLD("STOREGO16953")
		;

		private String placementId;

		private ADPlacement(String placementId){
			this.placementId = placementId;
		}

		public String getPlacementId(){
			return placementId;
		}
	}

	public interface AdCallback{
		/**
		 * 광고 재생을 시작함
		 * @param playTime 다음에 광고를 볼 수 있는 시각
		 */
		void onAdPlaying(String playTime);
		/**
		 * 광고 시청이 끝남
		 * @param isComplete 광고를 끝까지 봤는지 여부
		 */
		void onAdFinished(boolean isComplete);
		/**
		 * 광고보기 실패함
		 */
		void onAdFailed();
		/**
		 * 다시 광고를 볼 수 있을 때까지 남은 시간을 초단위로 알려준다
		 * @param second 남은 시간(초)
		 */
		void onCooldownRemaining(int second);
		/**
		 * 광고 준비중
		 */
		void onAdUnavailable();
	}


	/**
	 * Requests a load only when the SDK reports nothing playable for the placement, so calling
	 * this when an ad is already playable does nothing.
	 */
	public static void preloadAd(ADPlacement adPlacementType){
		if (!VunglePub.getInstance().isAdPlayable(adPlacementType.getPlacementId())) {
			VunglePub.getInstance().loadAd(adPlacementType.getPlacementId());
		}
	}

	public static void showAd(final ADPlacement adPlacementType, final AdCallback callback){
		// With no current activity the method returns without any callback, so the caller gets no
		// result at all.
		if(ObjectUtils.isNull(GlobalApplication.getCurrentActivity())){
			return;
		}

		final ADType adType = ADType.VUNGLE;//타입에 맞게 광고 뿌려준다


		final String lastViewDate = getLastViewDate(adPlacementType.getPlacementId());
		AppLog.debug("ADManager lastViewAdDate : " + lastViewDate);
		// A date that is still stored here has survived the expiry check in getLastViewDate, so
		// the caller gets the remaining seconds and no ad is shown.
		if(!ObjectUtils.isNull(lastViewDate)) {
			try {
				// Any Throwable while computing the difference becomes onAdFailed, and the method
				// still returns without showing an ad.
				int sec = (int) DateInfo.timeDifference(TimerInfo.getElapsedTime(),lastViewDate, DateInfo.TimeType.SEC);
				callback.onCooldownRemaining(sec);
			}catch (Throwable e){
				e.printStackTrace();
				callback.onAdFailed();
			}
			return;
		}

		AppLog.debug("ADManager VunglePub.getInstance().isAdPlayable " + adPlacementType.getPlacementId() + " : " + VunglePub.getInstance().isAdPlayable(adPlacementType.getPlacementId()));

		// Created on the calling thread, so that thread needs a Looper, and SDK events posted
		// through it run there.
		final Handler handler = new Handler();

		switch (adType){
			case VUNGLE: {
				// Replaces every listener already registered with the SDK, so only the callback
				// from the latest showAd call receives events.
				VunglePub.getInstance().clearAndSetEventListeners(new VungleAdEventListener() {
					@Override
					public void onAdEnd(final String adId, final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
						AppLog.debug("ADManager onAdEnd : " + adId + " / " + wasSuccessfulView + " / " + wasCallToActionClicked);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!ObjectUtils.isNull(callback)){
									// wasSuccessfulView is passed through unchanged as isComplete.
									callback.onAdFinished(wasSuccessfulView);
								}
							}
						});
					}

					@Override
					public void onAdStart(String adId) {
						AppLog.error("ADManager onAdStart " + adId);
					}

					// This callback is posted through the handler so it runs on the thread that
					// called showAd.
					@Override
					public void onUnableToPlayAd(String adId, String reason) {
						AppLog.error("ADManager onUnableToPlayAd " + adId + " / " + reason);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!ObjectUtils.isNull(callback)){
									callback.onAdFailed();
								}
							}
						});
					}

					@Override
					public void onAdAvailabilityUpdate(String adId, boolean isAdAvailable) {
						AppLog.error("ADManager onAdAvailabilityUpdate : " + adId + " / " + isAdAvailable);
					}
				});

				if (VunglePub.getInstance().isAdPlayable(adPlacementType.getPlacementId())) {
					AppLog.error("ADManager 미리 불러온 vungle 동영상 광고 있음");
					try {
						//시간 정하기
						String lastAdDate = DateInfo.shiftDate(TimerInfo.getElapsedTime(), 120, DateInfo.TimeType.SEC);
						AppLog.error("ADManager : " + lastAdDate + ", placementID : " + adPlacementType.getPlacementId());
						AppPreferences.setVideoAdLastViewDate(adPlacementType.getPlacementId(), lastAdDate);
						if(!ObjectUtils.isNull(callback)){
							// Unlike end and failure events, onAdPlaying runs directly on the
							// calling thread, before playback is requested.
							callback.onAdPlaying(lastAdDate);
						}
						VunglePub.getInstance().playAd(adPlacementType.getPlacementId(),null);
					}catch (Throwable e){
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!ObjectUtils.isNull(callback)){
									callback.onAdFailed();
								}
							}
						});
					}
				} else {
					AppLog.error("ADManager 미리 불러온 vungle 동영상 광고 없음");
					// Starts a load so a later call can find a playable ad, while the caller is
					// told now that none is ready.
					preloadAd(adPlacementType);
					if(!ObjectUtils.isNull(callback)){
						callback.onAdUnavailable();
					}
				}
				break;
			}
		}
	}


	public static String getLastViewDate(String placementId){
		// Expiry is checked first, so the returned value is null once the stored time is cleared
		// as passed.
		resetExpiredAdDate(placementId);
		return AppPreferences.getVideoAdLastViewDate(placementId);
	}


	public static void pauseAd() {
		VunglePub.getInstance().onPause();
	}

	public static void resumeAd() {
		VunglePub.getInstance().onResume();
	}

	public static void clearAdListeners() {
		VunglePub.getInstance().clearEventListeners();
	}

	private static void resetExpiredAdDate(String placementId) {
		String lastViewDate = AppPreferences.getVideoAdLastViewDate(placementId);
		if(!ObjectUtils.isNull(lastViewDate)) {
			try {
				// The pair is the current time followed by the stored time, and the entry is
				// removed when DateInfo.isAfter returns true. A Throwable removes it as well, so
				// an unreadable stored date cannot block ads indefinitely.
				if(DateInfo.isAfter(new String[]{TimerInfo.getElapsedTime(), lastViewDate})) {
					AppPreferences.setVideoAdLastViewDate(placementId, null);
				}
			}catch (Throwable e){
				e.printStackTrace();
				AppPreferences.setVideoAdLastViewDate(placementId, null);
			}
		}
	}
}
