package signal;

import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.utils.net.BaseTask;

public class DisconnectTask extends BaseTask {

    @Override
    public Object doingBackground() {
        try {
            SignalHelper signalHelper = SignalHelper.getInstance();
            signalHelper.disconnect();
            // Polls every 600 ms until the service reports disconnected or the task is interrupted.
            // There is no timeout.
            while (SignalService.isConnected()) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Cancelled: the wait ends, and the interrupt stays set.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if disconnect threw.
        return true;
    }

}
