package com.valravan.newcolorus.info;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.Filter;

/** 필터 관련 정보 */
public class FilterInfo {
	/**
	 * Constant order may be tied to stored or server values, so append new filters at the end.
	 */
	public enum FilterType {
		NONE, // 없음
		PAPER, // 종이질감
		BRUSH, // 붓질감
		VINTAGE, // 빈티지
		LINEN, // 리넨
		JEANS, // 청바지
		LEATHER, // 가죽
		STEEL, // 강철
		WOOD, // 목재
		WATER, // 수채화
		QUADRUPLE; // 4단
	}

	/**
	 * 필터 아이콘 리소스 아이디
	 * @param filter - 필터
	 * @return
	 */
	public static int getFilterImageResId(Filter filter) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(filter))
			return 0;

		int resId = 0;
		try {
			String filterImageThumb = filter.getImageThumb();
			// The thumb name's extension is dropped so it matches a drawable name, e.g.
			// "paper_thumb.png" becomes "paper_thumb".
			String filterImageThumbName = TextUtil.splitTokens(filterImageThumb, ".")[0];
			// Any failure (null thumb, unknown name) is caught and leaves resId at 0.
			resId = AndroidUtils.getResourceIdByName(filterImageThumbName);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return resId;
	}

	/**
	 * 필터 비용(골드, 쥬얼) 아이콘 리소스 아이디
	 * @param filter - 필터
	 * @return
	 */
	public static int getMoneyIconResId(Filter filter) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(filter))
			return 0;

		MoneyInfo.MoneyType moneyType = filter.getMoneyType();
		int res = 0;
		// A null money type would throw here, since switching on a null enum throws; HEART has no
		// filter icon and yields 0.
		switch (moneyType) {
		case GOLD:
			res = R.drawable.filter_gold_icon;
			break;
		case JEWEL:
			res = R.drawable.filter_jewel_icon;
			break;
		default:
			break;
		}

		return res;
	}
	
	/**
	 * 필터 설명 (다국어)
	 * @param filter - 필터
	 * @return
	 */
	public static String getFilterDescription(Filter filter) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(filter))
			return "";

		// The title is a string resource name, not display text.
		return AndroidUtils.getStringByName(filter.getTitle());
	}

	/**
	 * 필터 이미지 파일 경로
	 * @param filter - 필터
	 * @return
	 */
	public static String getFilterImagePath(Filter filter) {
		// Only a null filter gives ""; a null image path still yields "filter/null".
		if(ObjectUtils.isNull(filter)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append("filter/");
		sb.append(filter.getImagePath());

		return sb.toString();
	}

}
