package com.lanveria.customer.service.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's emotions: 100 pictures appkefu_f001 .. appkefu_f100, written in the text as their
 * 12-character names. The picker has 5 pages of 21 cells; the last cell of each page is the
 * delete key. Cell i shows emotionResIds[i].
 */
public class EmotionUtil {

	public static final int PAGE_CELLS = 21;
	public static final int PAGES = 5;
	private static final Pattern TOKEN = Pattern.compile("appkefu_f\\d{3}");

	private static EmotionUtil instance;

	private Context context;
	public final int[] emotionResIds = new int[PAGE_CELLS * PAGES];
	public final int[] drawableIds = emotionResIds;

	private EmotionUtil(Context context) {
		this.context = context;
		ResourceUtil resources = ResourceUtil.getInstance(context);
		for (int cell = 0; cell < emotionResIds.length; cell++) {
			int emotion = emotionOfCell(cell);
			emotionResIds[cell] = emotion == 0 ? resources.getDrawableId("appkefu_emotion_delete")
					: resources.getDrawableId(tokenOf(emotion));
		}
	}

	/**
	 * The helper, working with the context given (the chat screen, which gets the cells' clicks).
	 */
	public static synchronized EmotionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new EmotionUtil(context);
		}
		instance.context = context;
		return instance;
	}

	/**
	 * The emotion number (1..100) of a picker cell, 0 for a delete key.
	 */
	static int emotionOfCell(int cell) {
		int position = cell % PAGE_CELLS;
		return position == PAGE_CELLS - 1 ? 0 : cell / PAGE_CELLS * (PAGE_CELLS - 1) + position + 1;
	}

	static String tokenOf(int emotion) {
		return String.format(Locale.US, "appkefu_f%03d", emotion);
	}

	public int getItemCount() {
		return emotionResIds.length;
	}

	public int getDeleteButtonPosition() {
		return getItemCount();
	}

	/**
	 * One grid of 21 cells a page; a tap goes to the context's onItemClick.
	 */
	public ArrayList<GridView> getPageViews() {
		ArrayList<GridView> pages = new ArrayList<GridView>();
		for (int page = 0; page < PAGES; page++) {
			GridView grid = new GridView(context);
			grid.setNumColumns(7);
			grid.setAdapter(new PageAdapter(page));
			if (context instanceof AdapterView.OnItemClickListener) {
				grid.setOnItemClickListener((AdapterView.OnItemClickListener) context);
			}
			pages.add(grid);
		}
		return pages;
	}

	public ArrayList<GridView> getEmotionPages() {
		return getPageViews();
	}

	/**
	 * The text as it is sent: the emotions stay as their names.
	 */
	public static String toPlainText(Context context, String text) {
		return text == null ? "" : text;
	}

	public static String parseEmotions(Context context, String text) {
		return toPlainText(context, text);
	}

	/**
	 * The text with each emotion name shown as its picture.
	 */
	public static Spannable parseEmotions(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = TOKEN.matcher(spannable);
		ResourceUtil resources = ResourceUtil.getInstance(context);
		while (matcher.find()) {
			int id = resources.getDrawableId(matcher.group());
			if (id != 0) {
				spannable.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static Spannable toSpannable(Context context, CharSequence text) {
		return parseEmotions(context, text);
	}

	public static Spannable toSpannable(Context context, String text) {
		return parseEmotions(context, (CharSequence) text);
	}

	private class PageAdapter extends BaseAdapter {
		private final int page;

		PageAdapter(int page) {
			this.page = page;
		}

		@Override
		public int getCount() {
			return PAGE_CELLS;
		}

		@Override
		public Object getItem(int position) {
			return emotionResIds[page * PAGE_CELLS + position];
		}

		@Override
		public long getItemId(int position) {
			return page * PAGE_CELLS + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
			image.setImageResource(emotionResIds[page * PAGE_CELLS + position]);
			return image;
		}
	}
}
