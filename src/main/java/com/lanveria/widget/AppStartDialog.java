/*
 * Start dialog that plays res/mp4/start_screen.mp4 from the app assets on a SurfaceView and tells
 * StartDialog through onAnimComplete when playback ends. showAnim reuses one MediaPlayer, prepares
 * it asynchronously and starts it once prepared, and releaseAnim frees it. StartDialog.show calls
 * super.show before startAnim, so onCreate has already set mSurfaceView when showAnim reads it.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanveria.androidmarketid.R;

public class AppStartDialog extends StartDialog {
    private MediaPlayer mMediaPlayer; // 媒体播放器
    //  播放视频的绘图
    private SurfaceView mSurfaceView;
    //  显示视频容器
    private SurfaceHolder mSurfaceHolder;

    public AppStartDialog(Activity context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        mSurfaceView = findViewById(R.id.surfaceView);
        // 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 为SurfaceHolder添加回调
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
    }

    @Override
    public void showAnim() {
        // The player is created lazily and set to null by releaseAnim, so a later showAnim builds
        // a fresh one.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            //设置音频流类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        if (mSurfaceHolder == null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            // 播放期间保持屏幕常亮
            mSurfaceHolder.setKeepScreenOn(true);
        }


        try {
            // reset returns a reused player to its idle state, so setDataSource is allowed again.
            mMediaPlayer.reset();
            // openFd needs the asset stored uncompressed; the offset and length pick the video's
            // bytes out of the package file.
            AssetFileDescriptor afd = getContext().getAssets().openFd("res/mp4/start_screen.mp4");
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as unhandled, so MediaPlayer then calls the
                    // completion listener and the dialog still reaches onAnimComplete.
                    return false;
                }
            });
            // 设置回调
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer player) {
                    try {
                        // 设置显示视频显示在SurfaceView上
                        mMediaPlayer.setDisplay(mSurfaceHolder);
                        //  开始播放视频
                        mMediaPlayer.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    onAnimComplete();
                }
            });

        } catch (final Exception ex) {
            ex.toString();
        }

    }

    @Override
    public synchronized void releaseAnim() {
        /*释放视频资源*/
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
