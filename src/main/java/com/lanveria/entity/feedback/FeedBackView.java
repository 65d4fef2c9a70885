package com.lanveria.entity.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanveria.activity.Game;
import com.lanveria.texas.engine.game.R;

public class FeedBackView extends AlertDialog{
	
	private WebView h5Web;
	private ImageView image;
	private boolean isOver = false;

	protected FeedBackView(Context context) {
		super(context,R.style.MyAlertDialog);
	}

	public void setViewState(WebView h5, ImageView image) {
		this.h5Web = h5;
		this.image = image;
	}
	@Override
	public void cancel() {
		// an enlarged image is open: go back to the web page instead of closing
		if (h5Web != null && image != null && image.isShown()) {
			image.setVisibility(View.GONE);
			h5Web.setVisibility(View.VISIBLE);
			return;
		}else{
			// Only when isOver is set is the dialog cancelled and its WebView destroyed; otherwise
			// it is just hidden so it can be shown again.
			if(isOver){
				super.cancel();
				if(h5Web != null){
					h5Web.removeAllViews();
					h5Web.destroy();
					h5Web = null;
				}
				Game.mGame.feedbackPopwindow = null;
			}else{
				hide();
			}
		}
		// Reached after hiding, not when only the enlarged image was dismissed; a destroyed page
		// is told nothing.
		if (h5Web != null) {
			h5Web.loadUrl("javascript:moblie2js({'type':'hide'})");
		}
	}
	
	public boolean isOver(){
		return isOver;
	}
	
	public void setOver(boolean over){
		isOver = over;
	}
}
