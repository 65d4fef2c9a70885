/*
 * A dialog that, until marked over, is only hidden when cancelled so it can be shown again.
 */
package com.lanveria.entity.huodong;

import android.app.AlertDialog;
import android.content.Context;

import com.lanveria.activity.Game;
import com.lanveria.texas.engine.game.R;

/**
 * <br>
 * ClassName: HuodongView<br>
 * Function: 活动界面<br>
 */
public class HuodongView extends AlertDialog {
	private boolean isOver = false;
	protected HuodongView(Context context) {
		super(context,R.style.MyAlertDialog);
	}

	/**
	 * Once isOver is true, cancelling dismisses the dialog and clears the game's huodongPopwindow
	 * reference.
	 */
	@Override
	public void cancel() {
		if (isOver) {
			super.cancel();
			Game.mGame.huodongPopwindow = null;
		} else {
			hide();
		}
	}
	
	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}
}
