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
		// Read here and again on each getType or isAvailable call, so later network changes are seen.
		info = connectivityManager.getActiveNetworkInfo();
	}
	
	public static NetworkState getInstance(Context context) {
		if(instance == null) {
			instance = new NetworkState(context);
		}
		return instance;
	}

	public int getType() {
		// -1 when there is no active network.
		info = connectivityManager.getActiveNetworkInfo();
		return info != null ? info.getType() : -1;
	}
	
	public boolean isAvailable() {
		info = connectivityManager.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}
}
