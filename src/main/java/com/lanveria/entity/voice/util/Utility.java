package com.lanveria.entity.voice.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Utility {

	/**
	 * True for null and for an empty text, array, collection or map.
	 */
	public static boolean isNullOrEmpty(Object o) {
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return ((CharSequence) o).length() == 0;
		if (o.getClass().isArray())
			return Array.getLength(o) == 0;
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		return false;
	}
}
