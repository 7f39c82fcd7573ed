/*
 * Stand-in for the app's server, started for a test run: surefire registers this listener, so every
 * test that sets no server of its own points the app's domain settings (tb.api.domain,
 * tb.directions.domain) at this one.
 */
package apistandin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class TestRunServer extends RunListener {

    private ApiServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = ApiServer.start(Integer.getInteger("tb.server.port", 0));
    }

    /** Runs before each test's application starts, after its class's own set-up. */
    @Override
    public void testStarted(Description description) {
        if (System.getProperty("tb.api.domain") == null) System.setProperty("tb.api.domain", server.url());
        if (System.getProperty("tb.directions.domain") == null) System.setProperty("tb.directions.domain", server.url());
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop();
    }
}
