/*
 * Keeps download listeners and forwards each task event to them on the main thread. The listener
 * list is a static Vector, so every instance shares it, and addCallback skips null and
 * already-present listeners. Each notify method logs on the caller's thread and then posts a
 * Runnable through MyHandlerThread.postToMainThread. That Runnable walks an array copy of the
 * list, so a listener may add or remove listeners during dispatch without disturbing the current
 * pass.
 */
package com.brilemex.child.downloader;

import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;

import java.util.Vector;

public class FileDownloadCallbackManager {

	private static final String TAG = "childedu.FileDownloadCallbackManager";

	/**
	 * Static, so listeners added through one instance are notified by every instance.
	 */
	private static Vector<IFileDownloadCallback> mCallbacks = new Vector<>();

	public void addCallback(IFileDownloadCallback l) {
		if (l != null && !mCallbacks.contains(l)) {
			mCallbacks.add(l);
		}
	}

	public void removeCallback(IFileDownloadCallback l) {
		if (mCallbacks != null && l != null) {
			mCallbacks.remove(l);
		}
	}

	public void notifyTaskStarted(final long id, final String destUri) {
		// Logged before posting, so log order follows the caller while the callbacks run later on
		// the main thread.
		Log.i(TAG, "notifyTaskStarted: %d, %s", id, destUri);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					// The copy is taken when the Runnable runs; a listener removed by an earlier
					// callback in this pass is still called from the copy.
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskStarted(id, destUri);
					}
				}
			}
		});
	}

	public void notifyTaskRemoved(final long id) {
		Log.i(TAG, "notifyTaskRemoved: %d", id);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskRemoved(id);
					}
				}
			}
		});
	}

	public void notifyTaskFinished(final long id, final String destUri) {
		Log.i(TAG, "notifyTaskFinished: %d", id);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskFinished(id, destUri);
					}
				}
			}
		});
	}

	public void notifyTaskFailed(final long id) {
		Log.i(TAG, "notifyTaskFailed: %d", id);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskFailed(id);
					}
				}
			}
		});
	}

	public void notifyTaskPaused(final long id) {
		Log.i(TAG, "notifyTaskPaused: %d", id);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskPaused(id);
					}
				}
			}
		});
	}

	public void notifyTaskResumed(final long id) {
		Log.i(TAG, "notifyTaskResumed: %d", id);
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				if (mCallbacks != null) {
					for (IFileDownloadCallback l : mCallbacks.toArray(new IFileDownloadCallback[0])) {
						l.onTaskResumed(id);
					}
				}
			}
		});
	}

}
