/*
 * Stand-in for the ignition library's IgnitedAsyncTaskContextHandler: the callbacks a context
 * (usually the Activity) receives from the IgnitedAsyncTask connected to it. A callback returning
 * true has handled the event, and the task's own callback is then skipped.
 */
package com.github.ignition.core.tasks;

public interface IgnitedAsyncTaskContextHandler<ProgressT, ReturnT> {

	boolean onTaskStarted();

	boolean onTaskProgress(ProgressT... progress);

	boolean onTaskCompleted(ReturnT result);

	boolean onTaskSuccess(ReturnT result);

	boolean onTaskFailed(Exception error);
}
