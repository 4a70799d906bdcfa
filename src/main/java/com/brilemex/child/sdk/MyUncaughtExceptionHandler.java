/*
 * Sits in front of the default uncaught-exception handler. setReporter installs it once and keeps
 * the handler it replaced; each crash goes to the reporter as stack text and then on to that
 * earlier handler.
 */
package com.brilemex.child.sdk;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Hands every uncaught exception, with its stack as text, to the reporter, then to the handler that
 * was installed before.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface IReporter {
        void reportException(MyUncaughtExceptionHandler ueh, String crashStackContent, Throwable ex);
    }

    private static MyUncaughtExceptionHandler mInstance;

    private final Thread.UncaughtExceptionHandler mPrevious;
    private IReporter mReporter;

    private MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /**
     * Installs the handler as the default one on first call; later calls change the reporter.
     */
    public static synchronized void setReporter(IReporter reporter) {
        if (mInstance == null) {
            mInstance = new MyUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(mInstance);
        }
        // Replacing the reporter never installs a second handler, so the chain stays one deep.
        mInstance.mReporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mReporter != null) {
            StringWriter sw = new StringWriter();
            // printStackTrace into a StringWriter gives the full trace, causes included, as one
            // string.
            ex.printStackTrace(new PrintWriter(sw));
            mReporter.reportException(this, sw.toString(), ex);
        }
        // With no earlier handler, the call just returns after reporting.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
