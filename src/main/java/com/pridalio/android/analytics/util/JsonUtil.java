/*
 * Converts Java maps, collections and arrays into org.json values recursively. toJsonValue is the
 * shared dispatcher that each converter calls per element, and it calls back into mapToJson,
 * collectionToJsonArray or arrayToJsonArray for nested containers. formatJson separately
 * pretty-prints a JSON string by scanning it one character at a time.
 */
package com.pridalio.android.analytics.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 객체를 JSON 형태로 변환시키는데 사용되는 유틸리티 메소드 클래스이다.
 *
 */
public class JsonUtil {
	
	public static JSONObject mapToJson(Map<?, ?> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object key = entry.getKey();
			if (key == null) {
				// Keys must be non-null Strings; a key of another type fails the cast below with
				// ClassCastException, which the JSONException handler does not catch.
				throw new NullPointerException("key == null");
			}
			try {
				// In org.json, putting a null value removes the key, so entries whose value
				// converts to null are left out of the object.
				json.put((String) key, toJsonValue(entry.getValue()));
			} catch (JSONException e) {
				// A failing put skips only this entry; the remaining entries are still converted.
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public static JSONArray collectionToJsonArray(Collection<?> collection) {
		JSONArray array = new JSONArray();
		
		// A null collection yields an empty array.
		if(collection != null) {
			for(Object o : collection)
				array.put(toJsonValue(o));
		}
		return array;
	}
	
	public static String formatJson(String json) {
		if(json == null || json.length() == 0) return new StringBuffer().append("{\n").append("}\n").toString();
		StringBuffer buf = new StringBuffer();
		int deep = 0;
		// Opening brackets and commas start a new line indented four spaces per depth, and closing
		// brackets dedent first, so {"a":1,"b":2} becomes "{", "    \"a\":1,", "    \"b\":2", "}"
		// on separate lines.
		for(int i=0;i<json.length();i++) {
			String subStr = json.substring(i, i+1);
			if(subStr.equals("{") || subStr.equals("[")) {
				buf.append(subStr).append("\n");
				deep++;
				for(int j=0;j<deep;j++) {
					buf.append("    ");
				}
			} else if(subStr.equals("}") || subStr.equals("]")) {
				buf.append("\n");
				deep--;				
				for(int j=0;j<deep;j++) {
					buf.append("    ");
				}
				buf.append(subStr);
			} else if(subStr.equals(",")) {
				buf.append(subStr).append("\n");				
				for(int j=0;j<deep;j++) {
					buf.append("    ");
				}
			} else {
				buf.append(subStr);
			}
		}
		
		return buf.toString();
	}
	
	public static JSONArray arrayToJsonArray(Object o) throws JSONException {
        Class<?> type = o.getClass();
        // Any non-array argument, primitive or not, is rejected with JSONException.
        if (!type.isArray()) {
            throw new JSONException("Not a primitive data: " + type);
        }
        int length = Array.getLength(o);
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < length; ++i) {
        	jsonarray.put(toJsonValue(Array.get(o, i)));
        }
        return jsonarray;
    }

	/**
	 * Checks run in order: JSON types pass through, then collections, arrays and maps recurse.
	 * Boxed primitives and String are returned as is, and other java.* classes become their
	 * toString(). Everything else, and any exception raised during conversion, yields null.
	 */
	private static Object toJsonValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof JSONArray || value instanceof JSONObject) {
			return value;
		} else {
			try {
				if (value instanceof Collection<?>) {
					return collectionToJsonArray((Collection<?>) value);
				} else if (value.getClass().isArray()) {
					return arrayToJsonArray(value);
				} else if (value instanceof Map<?, ?>) {
					return mapToJson((Map<?, ?>) value);
				} else {
					if (value instanceof Boolean || value instanceof Byte || value instanceof Character
							|| value instanceof Double || value instanceof Float || value instanceof Integer
							|| value instanceof Long || value instanceof Short || value instanceof String) {
						return value;
					}
					String p = value.getClass().getPackage().getName();
					if (p.startsWith("java.")) {
						// For example, a java.util.Date or BigDecimal is stored as its string
						// form.
						return value.toString();
					}
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}
}
