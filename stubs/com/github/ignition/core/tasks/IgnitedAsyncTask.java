/*
 * Stand-in for the ignition library's IgnitedAsyncTask: an AsyncTask that runs run() off the UI
 * thread and reports to the context it is connected to. Each event goes on the UI thread first to
 * the connected context, when it is an IgnitedAsyncTaskContextHandler, and then, unless that
 * returned true, to the task's own callback (progress and failure go to the context only).
 * When run() ends, onTaskCompleted comes first, then onTaskSuccess with the result or
 * onTaskFailed with the exception run() threw.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
		extends AsyncTask<ParameterT, ProgressT, ReturnT> {

	private ContextT mContext;
	private IgnitedAsyncTaskContextHandler<ProgressT, ReturnT> mHandler;
	private Exception mError;

	/**
	 * Connects the task to a (new) context, for example the Activity re-created after a rotation.
	 */
	@SuppressWarnings("unchecked")
	public void connect(ContextT context) {
		mContext = context;
		mHandler = context instanceof IgnitedAsyncTaskContextHandler
				? (IgnitedAsyncTaskContextHandler<ProgressT, ReturnT>) context : null;
	}

	public ContextT getContext() {
		return mContext;
	}

	public boolean isPending() {
		return getStatus() == Status.PENDING;
	}

	public abstract ReturnT run(ParameterT... params) throws Exception;

	public boolean onTaskStarted(ContextT context) {
		return false;
	}

	public boolean onTaskCompleted(ContextT context, ReturnT result) {
		return false;
	}

	public boolean onTaskSuccess(ContextT context, ReturnT result) {
		return false;
	}

	@Override
	protected final void onPreExecute() {
		if (mHandler == null || !mHandler.onTaskStarted()) {
			onTaskStarted(mContext);
		}
	}

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			mError = e;
			return null;
		}
	}

	@Override
	protected final void onProgressUpdate(ProgressT... progress) {
		if (mHandler != null) {
			mHandler.onTaskProgress(progress);
		}
	}

	@Override
	protected final void onPostExecute(ReturnT result) {
		if (mHandler == null || !mHandler.onTaskCompleted(result)) {
			onTaskCompleted(mContext, result);
		}
		if (mError != null) {
			if (mHandler != null) {
				mHandler.onTaskFailed(mError);
			}
		} else if (mHandler == null || !mHandler.onTaskSuccess(result)) {
			onTaskSuccess(mContext, result);
		}
	}
}
