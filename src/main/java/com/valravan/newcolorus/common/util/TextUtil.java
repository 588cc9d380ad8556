package com.valravan.newcolorus.common.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 문자열 처리 Utility
 */
public class TextUtil {
	/**구분자로 나눈 Token 개수*/
	public static int countTokens(String s, String c) {
		StringTokenizer st = new StringTokenizer(s, c);
		int count = 0;
		while (st.hasMoreTokens()) {
			st.nextToken();
			count++;
		}
		return count;
	}

	/**
	 * Returns an empty array for null input; an empty or all-delimiter string also yields zero
	 * tokens.
	 */
	public static String[] splitTokens(String s, String c) {
		if (ObjectUtils.isNull(s)) {
			return new String[0];
		}

		StringTokenizer st = new StringTokenizer(s, c);
		int i = 0;
		// The tokenizer runs twice, once to size the array and once to fill it, so both passes
		// must use the same delimiters.
		String[] sa = new String[countTokens(s, c)];
		while (st.hasMoreTokens()) {
			sa[i++] = st.nextToken();
		}
		return sa;
	}

	/**마지막 Token*/
	public static String lastToken(String s, String c) {
		if (ObjectUtils.isNull(s))
			return (null);
		StringTokenizer st = new StringTokenizer(s, c);
		int i = 0;
		String[] sa = new String[countTokens(s, c)];
		while (st.hasMoreTokens()) {
			sa[i++] = st.nextToken();
		}
		if (i > 0) {
			String last = sa[i - 1];
			return last;
		}
		return (null);
	}

	/**
	 * Accepts only strings that Integer.parseInt takes; anything else prints a stack trace and
	 * returns an empty string.
	 */
	public static String groupDigits(String sValue, String sDelimiter, int groupSize) {
		try {
			String s = sValue;
			int sign = 0;

			// Integer.MIN_VALUE stays negative under Math.abs, so its digits are grouped after a
			// leading minus and gain a second one.
			if (Integer.parseInt(s) < 0) {
				// Switch to absolute value and remember the sign so we can add
				// it back at the end.
				sValue = String.valueOf(Math.abs(Integer.parseInt(s)));
				sign = 1;
			}

			// Remove any whitespace
			sValue = sValue.replaceAll("\\p{Space}", "");

			// Add a delimiter after every groupSize digits
			int len = sValue.length();
			StringBuffer sb = new StringBuffer(sValue);
			int numberOfDelimiters = len / groupSize;
			// For "1234567" with size 3, len is 7, so two delimiters go in at positions 1 and 5,
			// giving "1,234,567".
			int position = len % groupSize; // Start close to the left end
			for (int delimiterIndex = 0; delimiterIndex < numberOfDelimiters; ++delimiterIndex) {
				// When len is a multiple of groupSize the first pass inserts nothing, so no
				// delimiter leads the string.
				if (position != 0) {
					sb.insert(position, sDelimiter);
					// Add one to the position to account for the inserted
					// delimiter.
					++position;
				}

				position += groupSize;
			}

			// Add back the sign, if we removed it earlier
			if (sign != 0) {
				sb.insert(0, "-");
			}

			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 1234567 => 1,234,567 형태로 변환한다.
	 */
	public static String formatWithCommas(int value) {
		// Add a comma every three digits from the right.
		return groupDigits(String.valueOf(value), ",", 3);
	}

	/**
	 * 개수 이용시 10000개 이상이면 10K 이런식으로 변경하는 메소드
	 */
	public static String abbreviateCount(int value) {
		// Negative counts show as "0"; values below 10000 are shown unabbreviated.
		double returnVal = 0;

		if (value < 0) {
			return "0";
		}
		else if (value < 10000) {
			return String.valueOf(value);
		} else {
			try {
				String[] units = new String[] { "k", "m", "b", "t" };
				int decimal = 0;

				double tempDecimal = 0;
				boolean bSecondDecimal = false;
				returnVal = (double) value;
				for (int i = 0; i < units.length; i++) {
					tempDecimal = returnVal / 100;
					returnVal /= 1000;
					if (returnVal >= 1000) {
						continue;
					} else if (returnVal < 100) {
						returnVal = ((int) tempDecimal) / 10d;
						bSecondDecimal = true;
					}
					decimal = i;
					break;
				}
				if (!bSecondDecimal) {
					// At 100 or more the value is truncated to an integer: 123456 gives "123k".
					return (int) returnVal + units[decimal];
				} else
					return returnVal + units[decimal];
			} catch (NumberFormatException e) {
				return "0?";
			}
		}
	}

	/** html형식의 문자열 처리 */
	public static CharSequence fromHtml(String strHtml) {
		if (ObjectUtils.isNull(strHtml)) {
			return null;
		}

		return Html.fromHtml(strHtml);
	}

	/** html형식의 문자열 처리 */
	@SuppressWarnings("deprecation")
	public static CharSequence formatHtml(String strFormat, String[] formatArgs) {
		if (ObjectUtils.isNull(strFormat) || ObjectUtils.isNull((Object) formatArgs)) {
			return null;
		}

		// Formatting uses the Korean locale whatever the device locale is.
		String strData = String.format(Locale.KOREA, strFormat, (Object[]) formatArgs);
		return Html.fromHtml(strData);
	}

	/** 해당 Pattern 을 일치하는 문자열을 Highlight 처리 한다 (색처리). */
	public static Spannable highlightPattern(String text, String patternStr, int color) {
		if (ObjectUtils.isNull(text)) {
			return null;
		}

		if (ObjectUtils.isNull(patternStr)) {
			return new SpannableString(text);
		}

		Spannable source = new SpannableString(text);
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(source);

		// Every match gets both a color span and a bold span over the same range.
		while (matcher.find()) {
			source.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			source.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return source;
	}

	/** 영문 표기법 "번째" 출력을 위해 사용 */
	public static String ordinal(Context context, int iNumber) {
		Locale currentLanguage = context.getResources().getConfiguration().locale;

		// Only 1, 2 and 3 get special suffixes, so 11, 21 and 22 end in "th".
		if (Locale.ENGLISH.getLanguage().equals(currentLanguage.getLanguage())) {
			if (iNumber == 1) {
				return iNumber + "st";
			} else if (iNumber == 2) {
				return iNumber + "nd";
			} else if (iNumber == 3) {
				return iNumber + "rd";
			} else {
				return iNumber + "th";
			}
		} else {
			return iNumber +"";
		}
	}

}
