package com.valravan.newcolorus.info;

import android.support.v4.content.ContextCompat;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.util.PopupScheduler;

import java.util.ArrayList;

/** 재화 관련 정보 */
public class MoneyInfo {
	public enum MoneyType {
		HEART, // 하트
		GOLD, // 골드
		JEWEL; // 젬
	}

	/**
	 * 재화 아이템
	 * @param input - 인덱스
	 * @return
	 */
	public static MoneyType getMoneyTypeAt(int input) {
		MoneyType target = null;
		// Returns null when input is past the last type; a negative input is not caught and
		// throws.
		if(MoneyType.values().length > input) {
			target = MoneyType.values()[input];
		}

		return target;
	}

	/**
	 * 재화 이름 (다국어)
	 * @param target - 재화 Type
	 * @return
	 */
	public static String getName(MoneyType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return "";

		// ordinal() indexes the money and multiple_money arrays, so MoneyType order must match
		// them.
		return GlobalApplication.getInstance().getResources().getStringArray(R.array.money)[target.ordinal()];
	}

	/**
	 * 재화 복수명 (다국어)
	 * @param target - 재화 Type
	 * @return
	 */
	public static String getMultipleName(MoneyType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return "";

		return GlobalApplication.getInstance().getResources().getStringArray(R.array.multiple_money)[target.ordinal()];
	}

	/**
	 * 재화 색상값
	 * @param target - 재화 Type
	 * @return
	 */
	public static int getColor(MoneyType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return 0;

		int res = 0;
		switch (target) {
		case HEART:
			res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.heart_n);
			break;
		case GOLD:
			res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.gold_n);
			break;
		case JEWEL:
			res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.jewel_n);
			break;
		default:
			break;
		}

		return res;
	}

	/**
	 * 재화 테두리 색상값
	 * @param target - 재화 Type
	 * @return
	 */
	public static int getOutlineColor(MoneyType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return 0;

		int res = 0;
		switch (target) {
			case HEART:
				res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.heart_outline);
				break;
			case GOLD:
				res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.gold_outline);
				break;
			case JEWEL:
				res = ContextCompat.getColor(GlobalApplication.getInstance(), R.color.jewel_outline);
				break;
			default:
				break;
		}

		return res;
	}

	/**
	 * 재화 보상 아이콘 리소스 아이디
	 * @param target - 재화 Type
	 * @return
	 */
	public static int getRewardIconResId(MoneyType target) {
		// Unlike the name and color lookups, these only need the R id, so no application check.
		if(ObjectUtils.isNull(target))
			return 0;

		int res = 0;
		switch (target) {
		case HEART:
			res = R.drawable.reward_heart_icon;
			break;
		case GOLD:
			res = R.drawable.reward_gold_icon;
			break;
		case JEWEL:
			res = R.drawable.reward_jewel_icon;
			break;
		default:
			break;
		}

		return res;
	}

	/**
	 * 재화 구입 아이콘 리소스 아이디
	 * @param target - 재화 Type
	 * @return
	 */
	public static int getPurchaseIconResId(MoneyType target) {
		if(ObjectUtils.isNull(target))
			return 0;

		int res = 0;
		switch (target) {
			case HEART:
				res = R.drawable.purchase_heart_icon;
				break;
			case GOLD:
				res = R.drawable.purchase_gold_icon;
				break;
			case JEWEL:
				res = R.drawable.purchase_jewel_icon;
				break;
			default:
				break;
		}

		return res;
	}

	/**
	 * 보상을 재화에 적용 + 갱신
	 * @param reward - 재화 보상
	 */
	public static void applyReward(Reward reward) {
		if(ObjectUtils.isNull(reward))
			return;

		// Each setter is guarded by one try; if one throws, earlier values stay applied and
		// refreshUserData is skipped.
		try {
			// 재화 적용
			MyUser.getInstance().setMyJewelCount(reward.getNowJewel());
			MyUser.getInstance().setMyGoldCount(reward.getNowGold());
			MyUser.getInstance().setMyHeartCount(reward.getNowHeart());
			MyUser.getInstance().setMyHeartDate(reward.getHeartTime());
			// 갱신
			refreshUserData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** 갱신 */
	public static void refreshUserData() {
		// Refreshing closes all scheduled popups.
		PopupScheduler.getInstance().finishAll();
	}

	/*스냅샷 시작*/
	/*루틴 시작전에 스냅샷 찍고 시작할 것*/

	// 재화 스냅샷
	public static int savedGold;
	/**
	 * Static, so one snapshot is shared app-wide; take it before the routine that may grant money.
	 */
	public static int savedHeart;
	public static int savedJewel;

	/** 재화 스냅샷 저장 */
	public static void saveMoneySnapshot() {
		MyUser user = MyUser.getInstance();

		savedJewel = user.getMyJewelCount();
		savedGold = user.getMyGoldCount();
		savedHeart = user.getMyHeartCount();
	}

	/** 스냅샷과 비교해 늘어난 재화 리스트 반환 */
	public static ArrayList<MoneyType> getChangedMoneyTypes() {
		MyUser user = MyUser.getInstance();
		ArrayList<MoneyType> changed = new ArrayList<>();

		// Only increases count; a drop or unchanged value is not reported. Order is JEWEL, GOLD,
		// HEART.
		if(user.getMyJewelCount() > savedJewel) changed.add(MoneyType.JEWEL);
		if(user.getMyGoldCount() > savedGold)  changed.add(MoneyType.GOLD);
		if(user.getMyHeartCount() > savedHeart) changed.add(MoneyType.HEART);

		return changed;
	}
	/*스냅샷 종료*/
}
