/*
 * Each instance wraps a context and turns resource names into ids with getIdentifier, in the
 * context's own package. getInstance and from build a new wrapper on every call and cache nothing.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResourceUtil {

	private final Context context;

	private ResourceUtil(Context context) {
		this.context = context;
	}

	public static ResourceUtil getInstance(Context context) {
		return new ResourceUtil(context);
	}

	public static ResourceUtil from(Context context) {
		return getInstance(context);
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type, so callers must check for
	 * 0.
	 */
	private int lookUp(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getId(String name) {
		return lookUp(name, "id");
	}

	public int getViewId(String name) {
		return getId(name);
	}

	public int getDrawableId(String name) {
		return lookUp(name, "drawable");
	}

	public int getStringId(String name) {
		return lookUp(name, "string");
	}

	public int getLayoutId(String name) {
		return lookUp(name, "layout");
	}
}
