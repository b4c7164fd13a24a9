/*
 * Handles messages for one GestureSettings screen on the thread that created it. Message 100
 * carries the entered payment password as a String in obj; the handler stores it and starts the
 * salt request. Message 101 resyncs the switch, the row and gestureMode with whether the gesture
 * lock is open.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valnolor.cpb.R;
import com.raltator.android.app.encrypt.PasswordEncrypt;

class GestureHandler extends Handler
{
	final GestureSettings owner;

	GestureHandler(GestureSettings gestureSettings)
	{
		owner = gestureSettings;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			break;
		case 100:
			owner.payPassword = (String)msg.obj;
			owner.requestSalt();
			break;
		case 101:
			if(PasswordEncrypt.gestureIsOpen()){
				owner.activity.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
				owner.slipButton.changeView(true);
				owner.gestureMode = 2;
			}else{
				owner.activity.findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
				owner.slipButton.changeView(false);
				owner.gestureMode = 1;
			}
			break;
		
		}
	}
}
