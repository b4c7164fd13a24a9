/*
 * Handler that, for each message it receives, calls onAlarmClock on its RepeatTimer's listener
 * when one is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class AlarmHandler extends Handler {
    final RepeatTimer owner;

    AlarmHandler(RepeatTimer _owner) {
        owner = _owner;
    }

    @Override
    public synchronized void handleMessage(Message _message) {
        if (owner.listener != null) {
            owner.listener.onAlarmClock();
        }
    }
}
