/*
 * Serializes a map into JSON object text by string concatenation, recursing into nested maps and
 * lists of maps through new instances that carry the same type, so one escaping mode covers the
 * whole tree. Keys and plain values are escaped by unicode.
 */
package com.lanveria.entity.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON object string from a map by hand. A null value is written as JSON null.
 */
public class JsonUtil {
	private int type;
	private Map<String, Object> map;

	public JsonUtil() {
		map = new HashMap<String, Object>();
	}

	public JsonUtil(Map map) {
		this.map = map;
	}

	public JsonUtil(Map map, int type) {
		this.map = map;
		this.type = type;
	}

	public void put(final String key, final Object value) {
		map.put(key, value);
	}

	public String toString() {
		if (map.isEmpty()) {
			return "{}";
		}
		String result = "{";
		for (String key : map.keySet()) {
			Object obj = map.get(key);
			String str = String.valueOf(obj);
			result += "\"" + unicode(key) + "\":";
			if (obj == null) {
				result += "null";
			} else if (obj instanceof JsonUtil) {
				result += str;
			} else if (obj instanceof Map) {
				result += new JsonUtil((Map) obj,type).toString();
			} else if (obj instanceof List) {
				result += "[";
				for (Object o : (List) obj) {
					// Each list element is cast to a map and written as an object; an empty list
					// gives [].
					result += new JsonUtil((Map) o,type).toString() + ",";
				}
				// drop the trailing comma, if any element was written
				if (result.endsWith(",")) {
					result = result.substring(0, result.length() - 1);
				}
				result += "]";
			}  else if (obj instanceof byte[]) {
				// Byte arrays are written as an empty JSON string.
				result += "\"\"";
			} else if (obj instanceof List) {
				result += "[";
				for (Object o : (List) obj) {
					result += new JsonUtil((Map) obj,type).toString() + ",";
				}
				result = result.substring(0, result.length()) + "]";
			} else {
				result += "\"" + unicode(str) + "\"";
			}
			result += ",";
		}
		// The map is non-empty here, so the last pair ends with a comma, which the closing brace
		// replaces.
		result = result.substring(0, result.length() - 1) + "}";
		return result;
	}

	public String unicode(String src) {
		if (null == src || src.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c > 0x1F && type !=1) {
						sb.append(c);
					} else {
						String hex = Integer.toHexString(c);
						sb.append("\\u");
						for (int i = 0; i < 4 - hex.length(); i++) {
							sb.append('0');
						}
						sb.append(hex.toUpperCase());
					}
					break;
			}
		}
		return sb.toString();
	}
	
	public String getToUnicode(String src) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if(c > 128){
				builder.append("\\u");
				builder.append(Integer.toHexString(c));
			}else {
				builder.append("\\");
				builder.append(c);
			}
			
		}
		return builder.toString();
	}

}
