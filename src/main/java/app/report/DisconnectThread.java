package app.report;

/**
 * Thread that performs the actual disconnects.
 */
public final class DisconnectThread
    extends Thread
{

    /**
     * Executes the thread and in turn tries to disconnect.
     *
     * @see Thread#run()
     */
    public final void run()
    {
    	// A null connection is skipped, and any Throwable from disconnect is swallowed, so the
    	// thread ends quietly.
    	try {
    		if (request.connection != null) {
    			request.connection.disconnect();
    		}
    	} catch (Throwable throwable) {
    	}
    	return;
    }

    public DisconnectThread(HttpRequestMethod httprequest)
    {
        request = httprequest;
    }

    public final HttpRequestMethod request;
}
