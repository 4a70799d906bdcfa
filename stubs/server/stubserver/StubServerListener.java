// Part of the stand-in server (see StubServer): starts it before the first test, so that the
// app's host setting points at it before any of the app's classes read it.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.startOnce();
    }
}
