/*
 * Constructing the worker initialises DataManager. Each run requests notifications from
 * DataManager with this worker as the callback, and the list delivered to onDataLoaded is handed
 * to DataManager.showNotifications for display.
 */
package com.syralio.free.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

import data.DataCallback;
import data.DataManager;

public class NotificationWorker  extends Worker implements DataCallback {

	public NotificationWorker(Context context, WorkerParameters params) {
		super(context, params);
		System.out.println("NotificationWorker");
		DataManager.init(context);
	}

	@Override
	public ListenableWorker.Result doWork() {
		DataManager.fetchNotifications(getApplicationContext(), this);
		return ListenableWorker.Result.c();
	}

	@Override
	public void onDataLoaded(ArrayList<? extends model.BaseItem> lst, String... s) {
		DataManager.showNotifications(getApplicationContext(), lst);
	}
}
