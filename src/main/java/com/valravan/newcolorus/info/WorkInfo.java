/*
 * Converts grade letters from strings into GradeType and maps each grade to a small or large
 * drawable id, with 0 meaning no icon.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class WorkInfo {

	public enum GradeType {
		NONE,
		D,
		C,
		B,
		A,
		S
	}

	public static int getGradeIcon(GradeType grade) {
		// A null grade returns 0, the same as NONE, which has no case in the switch below.
		if (ObjectUtils.isNull(grade)) {
			return 0;
		}

		int icon_id = 0;
		switch (grade) {
			case S:
				icon_id = R.drawable.work_rank_s_icon;
				break;
			case A:
				icon_id = R.drawable.work_rank_a_icon;
				break;
			case B:
				icon_id = R.drawable.work_rank_b_icon;
				break;
			case C:
				icon_id = R.drawable.work_rank_c_icon;
				break;
			case D:
				icon_id = R.drawable.work_rank_d_icon;
				break;
		}
		return icon_id;
	}

	public static int getGradeLargeIcon(GradeType grade) {
		if (ObjectUtils.isNull(grade)) {
			return 0;
		}

		// Same mapping as getGradeIcon but with the large drawables; NONE also leaves 0.
		int icon_id = 0;
		switch (grade) {
			case S:
				icon_id = R.drawable.work_rank_s_large_icon;
				break;
			case A:
				icon_id = R.drawable.work_rank_a_large_icon;
				break;
			case B:
				icon_id = R.drawable.work_rank_b_large_icon;
				break;
			case C:
				icon_id = R.drawable.work_rank_c_large_icon;
				break;
			case D:
				icon_id = R.drawable.work_rank_d_large_icon;
				break;
		}
		return icon_id;
	}

	public static GradeType parseGradeType(String grade) {
		// Matching is exact and case-sensitive: "S" gives S but "s", "", "E" or null all give
		// NONE, since equals is called on the literal.
		if ("S".equals(grade)) {
			return GradeType.S;
		} else if ("A".equals(grade)) {
			return GradeType.A;
		} else if ("B".equals(grade)) {
			return GradeType.B;
		} else if ("C".equals(grade)) {
			return GradeType.C;
		} else if ("D".equals(grade)) {
			return GradeType.D;
		}

		return GradeType.NONE;
	}
}
