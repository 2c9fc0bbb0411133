/*
 * Keeps a Timer and a TimerTask for one HTTP request.
 */
package app.report;

import java.util.Timer;
import java.util.TimerTask;

public class RequestTimeout
{
    public final class TimeoutTask extends TimerTask
    {
        @Override
        public final void run()
        {
        }
    }


    public RequestTimeout(HttpRequestMethod httprequest)
    {
        request = httprequest;
    }

    /**
     * Both the timer and the task are set to null, so a later timeout must create a new Timer. A
     * Timer cannot be reused once it has been cancelled.
     */
    public final synchronized void cancelTimeout()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        timeoutTask = null;
    }

    public Timer timer;
    public TimeoutTask timeoutTask;
    public HttpRequestMethod request;
}
