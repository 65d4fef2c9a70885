/*
 * Draws a loading spinner: a fixed centre image with one of ten ring frames around it, both
 * centred in the view. init scales the centre image once, and onMeasure works out where the centre
 * image and the ring go from the measured size. onDraw advances the frame index before drawing.
 * Each draw ends by asking for another through postInvalidate, so the ring keeps turning while the
 * view is drawn, one frame per draw rather than per elapsed time.
 */
package com.lanveria.entity.huodong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.texas.engine.game.R;

/**
 * @fun 显示加载
 * 
 */
public class LoadingView extends View {

	private Bitmap innerBitmap;// 中间部分
	private byte[] syncLock = new byte[0];
	private PaintFlagsDrawFilter pfd;
	private float innerLeft = 0;
	private float innerTop = 0;
	private float outLeft = 0;
	private float outTop = 0;
	private int radius = 0;

	// 最后一次绘制的时间
	private long mLastDraw = -1;

	private int DURATION = 30;

	private int imgWidth = 0;
	private int ANIMATION_TIMES = 2000;
	private float degrees = 0;
	private int index = 0;
	private int width = 0;
	private int height = 0;

	/** 转圈用的资源id */
	private int[] resIds = new int[] { R.drawable.loading_rotate_1,
			R.drawable.loading_rotate_2, R.drawable.loading_rotate_3,
			R.drawable.loading_rotate_4, R.drawable.loading_rotate_5,
			R.drawable.loading_rotate_6, R.drawable.loading_rotate_7,
			R.drawable.loading_rotate_8, R.drawable.loading_rotate_9,
			R.drawable.loading_rotate_10

	};

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Set on the canvas in onDraw so both scaled bitmaps are drawn with anti-aliasing and
		// bitmap filtering.
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		// The centre image is scaled to a square of ConfigUtil.getX(60) pixels, and half its width
		// becomes radius, which is used to centre it.
		imgWidth = ConfigUtil.getX(60);
		innerBitmap = getBitmap(R.drawable.loading_inner_img, imgWidth,
				imgWidth);

		// 初始化黄色圆圈，并获取中心点坐标
		radius = innerBitmap.getWidth() / 2;
		// 最后一次绘制的时间
		mLastDraw = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Positions are computed after super.onMeasure so that getMeasuredWidth and
		// getMeasuredHeight hold this pass's size; with integer halving, a 200x200 view and radius
		// 30 give innerLeft = innerTop = 70.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 初始化中间部分的坐标
		innerLeft = getMeasuredWidth() / 2 - radius;
		innerTop = getMeasuredHeight() / 2 - radius;

		// The ring is the centre image enlarged by ConfigUtil.getX(6) and getY(6); if those give
		// 6, a 60 px image makes a 66 px ring, and in a 200 px view outLeft = 100 - 33 = 67, so
		// the ring reaches 3 px past the image on each side.
		width = innerBitmap.getWidth() + ConfigUtil.getX(6);
		height = innerBitmap.getHeight() + ConfigUtil.getY(6);

		// 初始化外围部分的坐标
		outLeft = getMeasuredWidth() / 2 - width / 2;
		outTop = getMeasuredHeight() / 2 - height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 每次绘制前推进一帧
		calculateRotation(SystemClock.elapsedRealtime());
		canvas.setDrawFilter(pfd);
		// Only the centre image is checked for null or recycled; the ring frame is decoded and
		// scaled from resources on every draw.
		if (null != innerBitmap && !innerBitmap.isRecycled()) {
			canvas.drawBitmap(innerBitmap, innerLeft, innerTop, null);
		}
		canvas.drawBitmap(getBitmap(resIds[index], width, height),outLeft, outTop, null);
	}

	private Bitmap getBitmap(int resid, int dstWidth, int dstHeight) {
		// Decodes through Game.mGame's resources, so the game activity must exist when the view is
		// built, and BitmapUtil then scales the result to the requested size.
		Bitmap resIdBitmap = BitmapFactory.decodeResource(Game.mGame.getResources(), resid);
		resIdBitmap = BitmapUtil.createScaledBitmap(resIdBitmap, dstWidth,dstHeight, null);
		return resIdBitmap;
	}


	/**
	 * 计算旋转的角度
	 * 
	 * @param now
	 *            当前时间
	 */
	private void calculateRotation(long now) {
		// Each frame adds 10 degrees and wraps above 360, so degrees cycles through 10..360.
		// Dividing by 36 maps this to frames 0..10; 360 gives 10, which is clamped to the last of
		// the ten resIds.
		degrees += 10;
		if (degrees > 360) {
			degrees = degrees - 360;
		}
		index = (int)degrees/36;
		if (index>9) {
			index = 9;
		}
		// postInvalidate schedules the next onDraw from any thread, and that draw advances the
		// ring by another 10 degrees.
		postInvalidate();
		mLastDraw = SystemClock.elapsedRealtime();
	}
}
