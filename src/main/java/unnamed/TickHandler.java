/*
 * Delivers CountdownTimer events on the handler's thread: message 0 calls onTick with the total
 * and remaining count, and message 1 calls onFinish. Any exception from the listener is swallowed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {
    final CountdownTimer owner;

    TickHandler(CountdownTimer host) {
        owner = host;
    }

    @Override
    public synchronized void handleMessage(Message message) {
        try {
            switch (message.what) {
            case 0:
                if (owner.listener != null) {
                    owner.listener
                            .onTick(owner.duration, owner.duration - owner.elapsed);
                }
                break;

            case 1:
                if (owner.listener != null) {
                    owner.listener.onFinish();
                }
                break;
            default:
                return;
            }
        } catch (Exception e) {
            return;
        }
    }
}
