package com.lanveria.customer.service.inform;

import android.content.Context;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.CacheUtils;

/**
 * The type of a report: its value on the wire (report_type) and its name in the type picker.
 * OTHER is "no type chosen"; its name is the picker's hint.
 */
public enum InformType {
	CHEATING(1, R.string.lanveria_kefu_picker_dialog_inform_type1),
	ABUSE(2, R.string.lanveria_kefu_picker_dialog_inform_type2),
	ADVERTISING(3, R.string.lanveria_kefu_picker_dialog_inform_type3),
	PROFILE(4, R.string.lanveria_kefu_picker_dialog_inform_type4),
	MISC(5, R.string.lanveria_kefu_picker_dialog_inform_type5),
	OTHER(0, R.string.lanveria_kefu_picker_inform_type_describle);

	private final int value;
	private final int nameId;

	InformType(int value, int nameId) {
		this.value = value;
		this.nameId = nameId;
	}

	public int getValue() {
		return value;
	}

	public static InformType fromValue(int value) {
		for (InformType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return OTHER;
	}

	public static InformType fromText(String text) {
		for (InformType type : values()) {
			if (type != OTHER && type.toString().equals(text)) {
				return type;
			}
		}
		return OTHER;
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
