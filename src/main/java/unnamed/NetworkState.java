package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @desc    获取网络状态类，单例模式
 */
public class NetworkState {

	/**
	 * Created on the first getInstance call; the Context passed then is the one kept, and later
	 * calls ignore theirs.
	 */
	private static NetworkState instance = null;
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	private NetworkState(Context context) {
		connectivityManager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once here, so later network changes are not seen by getType or isAvailable.
		info = connectivityManager.getActiveNetworkInfo();
	}
	
	public static NetworkState getInstance(Context context) {
		if(instance == null) {
			instance = new NetworkState(context);
		}
		return instance;
	}

	public int getType() {
		// 0 when there was no active network at construction.
		return info != null ? info.getType() : 0;
	}
	
	public boolean isAvailable() {
		return info != null ? info.isAvailable() : false;
	}
}
