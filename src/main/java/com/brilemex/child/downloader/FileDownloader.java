/*
 * Fans download events out from the shared FileDownloadManager to listeners registered on this
 * instance. The constructor hands one dispatcher callback to the manager. Each of the dispatcher's
 * six event methods logs the event, snapshots the weakly held listener list and forwards the event
 * to every listener that is still reachable. downloadFile and remove pass straight through to the
 * manager, while addCallback and removeCallback maintain the list under its own lock.
 */
package com.brilemex.child.downloader;

import com.brilemex.child.sdk.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileDownloader {
    private static final String TAG = "childedu.FileDownloader";

    /**
     * Listeners are held through WeakReference, so one that nothing else keeps alive can be
     * collected and is then skipped during dispatch; registering a listener does not keep it
     * alive.
     */
    private List<WeakReference<IFileDownloadCallback>> callbackList;

    public FileDownloader() {
        // The synchronized wrapper guards single calls, but iterating the list still needs an
        // explicit lock on it, which addCallback and removeCallback take.
        callbackList = Collections.synchronizedList(new ArrayList<WeakReference<IFileDownloadCallback>>());
        // dispatcher is set by a field initializer, and those run before the constructor body, so
        // a non-null callback is registered here even though the field is declared further down.
        FileDownloadManager.getInstance().addCallback(dispatcher);
    }

    /**
     * All six events use the same pattern: log, copy, then forward. A change to how events are
     * delivered therefore has to be made in each method.
     */
    final IFileDownloadCallback dispatcher = new IFileDownloadCallback() {
        @Override
        public void onTaskStarted(long id, String filePath) {
            try {
                Log.i(TAG, "[download]onTaskStarted %d, savePath:%s", id, filePath);
                // The ArrayList copy constructor reads the synchronized list through toArray,
                // which locks it, so this gives a consistent snapshot. A listener that adds or
                // removes callbacks while handling an event changes only the next round and causes
                // no ConcurrentModificationException.
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    // Null entries and listeners whose referent has been collected are passed
                    // over.
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskStarted(id, filePath);
                    }
                }
            } catch (Exception e) {
                // An exception from any listener ends this round, so listeners later in the
                // snapshot miss this event; the exception is printed rather than passed back to
                // the manager.
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFinished(long id, String filePath) {
            try {
                Log.i(TAG, "[download]onTaskFinished %d, path:%s", id, filePath);
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskFinished(id, filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFailed(long id) {
            try {
                Log.e(TAG, "[download]onTaskFailed %d", id);
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskFailed(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskRemoved(long id) {
            try {
                Log.i(TAG, "[download] onTaskRemoved :%d", id);
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskRemoved(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskPaused(long id) {
            try {
                Log.e(TAG, "[download] onTaskPaused %d", id);
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskPaused(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskResumed(long id) {
            try {
                Log.e(TAG, "[download] onTaskResumed %d", id);
                List<WeakReference<IFileDownloadCallback>> copyCallbackList = new ArrayList<WeakReference<IFileDownloadCallback>>(callbackList);
                for (WeakReference<IFileDownloadCallback> weakCallback : copyCallbackList) {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().onTaskResumed(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Returns the manager's result for the new task unchanged.
     */
    public long downloadFile(FileDownloadInfo req) {
        return FileDownloadManager.getInstance().addDownloadTask(req);
    }

    public void remove(long id) {
        FileDownloadManager.getInstance().removeDownloadTask(id);
    }

    /**
     * Ignores null and keeps one entry per listener. The scan compares by identity, so adding the
     * same object A twice leaves one reference to A. Cleared references are not pruned here.
     */
    public void addCallback(IFileDownloadCallback cb) {
        if (cb == null) {
            return;
        }

        synchronized (callbackList) {
            for (WeakReference<IFileDownloadCallback> weakCallback : callbackList) {
                IFileDownloadCallback callback = null;
                callback = weakCallback.get();
                if (callback == cb) {
                    return;
                }
            }
            callbackList.add(new WeakReference<IFileDownloadCallback>(cb));
        }
    }

    /**
     * Removes every entry pointing at cb and, in the same pass, drops entries whose listener has
     * been collected; this is the only place in this class where such entries are purged.
     */
    public void removeCallback(IFileDownloadCallback cb) {
        if (cb == null) {
            return;
        }
        synchronized (callbackList) {
            Iterator<WeakReference<IFileDownloadCallback>> iter = callbackList.iterator();
            while (iter.hasNext()) {
                IFileDownloadCallback callback = null;
                WeakReference<IFileDownloadCallback> e = iter.next();
                callback = e.get();
                if (callback == null) {
                    iter.remove();
                } else {
                    if (callback == cb) {
                        iter.remove();
                    }
                }
            }
        }
    }

}
