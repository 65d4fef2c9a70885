/*
 * Implements ICounter by delegating the install count to a CounterManager created in the
 * constructor, along with the activity it was given. CountInstallCallBack turns a successful count
 * into saved install flags.
 */
package com.lanveria.entity.counter;

import android.app.Activity;
import android.util.Log;

import com.lanveria.entity.common.ICallBackListener;

public class Counter implements ICounter {

	private CounterManager counterManager = null;
	/**
	 * This activity is used both for the count call and for the preference write in the success
	 * callback.
	 */
	private Activity context;
	public Counter(Activity activity){
		this.context = activity;
		counterManager = new CounterManager();
	}
	
	@Override
	public void countInstallInfo() {
		//玩家安装信息统计
		Log.d("info", "countInstallInfo");
		// CounterManager calls onSucceed directly after sending the event, so the flags are saved
		// before this method returns.
		counterManager.countInstallInfo(context,new CountInstallCallBack());
	}
	
	/**
	 * Listener passed with the install count. Once the count has gone out, the install is saved, so
	 * later starts report isInstall 1. The error outcomes are left without handling.
	 */
	private class CountInstallCallBack implements ICallBackListener{

		@Override
		public void onSucceed() {
			// Stores both flags as true. CounterManager checks them with OR, so either flag alone
			// would change the next report.
			GameUserCount.getInstance().saveIsInstall(context, true, true);
		}

		@Override
		public void onFailed() {
			
		}

		@Override
		public void onNetWorkError(String response) {
			
		}

		@Override
		public void onUserDefineError(int errorCode, String response) {
			
		}

		@Override
		public void onAbort(String response) {
			
		}

		@Override
		public void onJsonError(String response) {
			
		}
		
	}

	private class CountStartCallBack implements ICallBackListener{

		@Override
		public void onSucceed() {
		}

		@Override
		public void onFailed() {
			
		}

		@Override
		public void onNetWorkError(String response) {
			
		}

		@Override
		public void onUserDefineError(int errorCode, String response) {
			
		}

		@Override
		public void onAbort(String response) {
			
		}

		@Override
		public void onJsonError(String response) {
			
		}
	}
}
