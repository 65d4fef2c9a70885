/*
 * In debug builds, installs an uncaught-exception handler on the calling thread. On a crash the
 * handler turns the stack trace into text, opens ErrorActivity with that text in the "error"
 * extra, finishes the game activity and kills the process. threadInit lazily creates the single
 * Debug instance and installs the handler.
 */
package com.lanveria.entity.common;

import android.content.Intent;

import com.lanveria.activity.Game;
import com.lanveria.made.ErrorActivity;
import com.lanveria.texaspoker.LanveriaApp;

public class Debug {


	public DefaultExceptionHandler handler = new DefaultExceptionHandler();
	public static Debug self;
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			String err = genStackTrace(ex);
			Intent intent = new Intent();
			intent.putExtra("error", err);
			intent.setClass(Game.mGame, ErrorActivity.class);
			Game.mGame.startActivity(intent);
			Game.mGame.finish();
			// The process is killed right after the error screen is requested, so nothing else
			// runs after this handler.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public void set(){
		if(LanveriaApp.getApplication().isDebug()){
			// Only the thread that calls set gets this handler; other threads keep whatever
			// handler they already had.
			Thread.currentThread().setUncaughtExceptionHandler(handler);
		}
	}
	public static String genStackTrace( Throwable e){
		
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			e.printStackTrace(pw);
			String err = sw.toString();
			pw.close();
			return err;
	}
	public static String methodName(){
		StackTraceElement st[] = (new Throwable()).getStackTrace();
		// Index 0 is methodName itself, so index 1 is the method that called it.
		return st[1].toString();
	}
	public static void threadInit(){
		if (self== null){
			self = new Debug();
		}
		self.set();
	}
}
