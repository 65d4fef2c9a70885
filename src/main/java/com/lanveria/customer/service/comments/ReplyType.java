package com.lanveria.customer.service.comments;

import android.content.Context;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.CacheUtils;

/**
 * The type of an advice: its code on the wire (advise_type) and its name in the type picker.
 * EXCEPTION is "no type chosen"; its name is the picker's hint.
 */
public enum ReplyType {
	GAME(1, R.string.lanveria_kefu_picker_dialog_comment_type1),
	PAYMENT(2, R.string.lanveria_kefu_picker_dialog_comment_type2),
	ACCOUNT(3, R.string.lanveria_kefu_picker_dialog_comment_type3),
	BUG(4, R.string.lanveria_kefu_picker_dialog_comment_type4),
	OTHER(5, R.string.lanveria_kefu_picker_dialog_comment_type5),
	EXCEPTION(0, R.string.lanveria_kefu_commemnt_type_hints);

	private final int code;
	private final int nameId;

	ReplyType(int code, int nameId) {
		this.code = code;
		this.nameId = nameId;
	}

	public int getCode() {
		return code;
	}

	public static ReplyType fromCode(int code) {
		for (ReplyType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return EXCEPTION;
	}

	public static ReplyType fromName(String name) {
		for (ReplyType type : values()) {
			if (type != EXCEPTION && type.toString().equals(name)) {
				return type;
			}
		}
		return EXCEPTION;
	}

	/**
	 * The name in the app's language.
	 */
	@Override
	public String toString() {
		Context context = CacheUtils.getContext();
		return context != null ? context.getString(nameId) : name();
	}
}
