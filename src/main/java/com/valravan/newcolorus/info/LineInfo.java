/*
 * Maps a numeric line id to a color resource name and resolves that name to a color value.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class LineInfo {
	public static int getLineColorCode(int lineId) {
		if (ObjectUtils.isNull(GlobalApplication.getInstance())) return -1;

		return AndroidUtils.getColorByName(getLineName(lineId));
	}

	public static String getLineName(int line_id) {
		String line_name = "line_none";
		// Ids other than 2 to 5, including 1, keep the default "line_none"; for example id 4 gives
		// "line_yellow".
		switch (line_id) {
			case 1:
				line_name = "line_none";
				break;
			case 2:
				line_name = "line_white";
				break;
			case 3:
				line_name = "line_red";
				break;
			case 4:
				line_name = "line_yellow";
				break;
			case 5:
				line_name = "line_blue";
				break;
		}

		return line_name;
	}
}
