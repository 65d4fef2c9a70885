/*
 * Process-wide cache that maps any key to a SoftReference, so the garbage collector can reclaim
 * cached values under memory pressure and they get rebuilt on demand. Map access goes through get,
 * put and remove, which run under the private lock monitor. The same monitor guards a list of
 * group names used as busy markers by lock, unlock and isLocked. tryToGet is the main entry point:
 * it reads the cache, drops dead entries and recycled Bitmaps, and when given a getter builds and
 * stores a fresh value. getInstanceFromClass uses tryToGet, keyed by class name, to keep one
 * reflectively built object per class.
 */
package com.lanveria.entity.voice.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;

public class SoftRefer {
	private static SoftRefer sInstance = null;
	/**
	 * Zero-length array used only as the monitor object.
	 */
	private byte[] lock = new byte[0];
	/**
	 * The list allows duplicates, and remove drops only the first match. A group locked twice
	 * therefore stays locked until it is unlocked twice.
	 */
	private LinkedList<String> sAsyncLoadLocker = new LinkedList<String>();
	private HashMap<Object, SoftReference<?>> mHashRefs;

	private SoftRefer() {
		mHashRefs = new HashMap<Object, SoftReference<?>>();
	};

	public static SoftRefer getInstance() {
		if (sInstance == null) {
			sInstance = new SoftRefer();
		}
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Object key) {
		if (Utility.isNullOrEmpty(key)) {
			return null;
		}
		synchronized (lock) {
			T t = null;
			try {
				SoftReference<?> softRef = mHashRefs.get(key);
				if (softRef != null) {
					t = (T) softRef.get();
					// A referent cleared by the collector, or judged empty by
					// Utility.isNullOrEmpty, has its entry removed so later lookups do not hit the
					// dead reference.
					if (Utility.isNullOrEmpty(t)) {
						mHashRefs.remove(key);
						t = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return t;
		}
	}

	public void lock(String groupName) {
		synchronized (lock) {
			sAsyncLoadLocker.add(groupName);
		}
	}

	public void unlock(String groupName) {
		synchronized (lock) {
			sAsyncLoadLocker.remove(groupName);
		}
	}

	public boolean isLocked(String groupName) {
		synchronized (lock) {
			return sAsyncLoadLocker.contains(groupName);
		}
	}

	public void clearLock() {
		sAsyncLoadLocker.clear();
	}

	public <T> void put(Object key, T value) {
		if (Utility.isNullOrEmpty(key)) {
			return;
		}
		synchronized (lock) {
			// Replaces any earlier entry for the key. The value is held only softly, so it may be
			// gone by the next get.
			mHashRefs.put(key, new SoftReference<T>(value));
		}
	}

	public <T> void remove(Object key) {
		if (Utility.isNullOrEmpty(key)) {
			return;
		}
		synchronized (lock) {
			mHashRefs.remove(key);
		}
	}

	public void releaseReferences() {
		synchronized (lock) {
			mHashRefs.clear();
		}
	}

	/**
	 * The cache key is the class name, so the arguments of a later call are ignored while the
	 * cached instance is alive. Constructor lookup uses the runtime class of each argument: an
	 * Integer argument matches a constructor taking Integer, not int.
	 */
	public static <T> T getInstanceFromClass(final Class<T> clz,
			final Object... args) {
		return tryToGet(clz.getName(), new IBaseGetter<T>() {

			@Override
			public T fromExtSpace() {
				try {
					Class<?> cls[] = new Class[args.length];
					for (int i = 0; i < args.length; i++) {
						cls[i] = args[i].getClass();
					}
					Constructor<T> constructor = clz.getDeclaredConstructor(cls);
					// setAccessible allows private constructors, such as this class's own, to be
					// invoked.
					constructor.setAccessible(true);
					return constructor.newInstance(args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// On any of these reflection failures the getter yields null, and tryToGet then
				// caches nothing.
				return null;
			}
		});
	}

	public static <T> T tryToGet(Object key, IBaseGetter<T> getter) {
		if (Utility.isNullOrEmpty(key)) {
			return null;
		}
		SoftRefer instance = SoftRefer.getInstance();
		T t = instance.get(key);
		if (null == t) {
		} else if (t instanceof Bitmap) {
			// 已回收的Bitmap不可再用
			if (((Bitmap) t).isRecycled()) {
				instance.remove(key);
				t = null;
			}
		}
		// Without a getter the method only reads. With a getter, a miss or a dead entry is rebuilt
		// and stored.
		if (null != getter) {
			if (Utility.isNullOrEmpty(t)) {
				instance.remove(key);
				t = getter.fromExtSpace();
				if (null != t) {
					instance.put(key, t);
				}
			}
		}
		return t;
	}

	public static interface IBaseGetter<T> {
		public T fromExtSpace();
	}
}
