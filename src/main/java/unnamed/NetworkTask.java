/*
 * Runs one request on an AsyncTask background thread and reports its result on the main thread,
 * refusing to start when the same key is already pending. Keys are tracked on RequestRegistry's
 * shared pendingRequests stack: runRequest pushes the key before calling the subclass's doRequest,
 * and onPostExecute or onCancelled removes it. A refused duplicate returns the marker string
 * "重复请求". Both completion paths recognise it, so they neither remove the pending key nor notify
 * the listener.
 */
package unnamed;

import android.os.AsyncTask;

import com.valnolor.comm.network.RequestInfo;

public abstract class NetworkTask extends AsyncTask<Void, Void, Object> {

	protected abstract Object doRequest() throws Exception;
	
	private ResultListener listener;
	private String requestKey;
	private String tag;
	
	private Boolean allowDuplicate;


	
	public NetworkTask(String requestKey, ResultListener listener, String tag) {
		this.requestKey = requestKey;
		this.listener = listener;
		this.tag = tag;
		allowDuplicate = false;
	}
	
	public NetworkTask(String requestKey, ResultListener listener, String tag, Boolean allowDuplicate) {
		this.requestKey = requestKey;
		this.listener = listener;
		this.tag = tag;
		this.allowDuplicate = allowDuplicate;
	}

	
	protected Object runRequest(Void... arg0) {
		Object obj = null;
		
		LogUtil.logError("NetworkTask", RequestRegistry.getInstance().pendingRequests.toString() + "");
		// The duplicate scan is skipped when nothing is pending, for the user-info operation key,
		// and when allowDuplicate is true. Example: while key X is pending, a second X returns the
		// marker without running doRequest, and the first X keeps its entry.
		if (RequestRegistry.getInstance().pendingRequests.size()>0&&!RequestInfo.GET_USER_INFO.getOperationType().equals(requestKey)&&!allowDuplicate) {   //有请求正在进行
			// Finished requests leave the stack on the main thread, so the walk holds its lock.
			synchronized (RequestRegistry.getInstance().pendingRequests) {
				for(String pendingKey:RequestRegistry.getInstance().pendingRequests){
					if(pendingKey.equals(requestKey)){
						LogUtil.logError("NetworkTask", requestKey+"重复请求");
						obj="重复请求";
						return obj;
					}
				}
			}
		}
		
		RequestRegistry.getInstance().pendingRequests.push(requestKey);
		try {
			obj = doRequest();
		} catch (Exception e) {
			LogUtil.logVerbose("NetworkTask", "Service Exception " + e.getMessage());
			e.printStackTrace();
		}

		if (obj == null) {
			LogUtil.logError("NetworkTask", "Service Result null.");
		}
		return obj;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return runRequest(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(!"重复请求".equals(String.valueOf(result))){
			RequestRegistry.getInstance().pendingRequests.remove(requestKey);
			listener.onResult(requestKey, result, tag);

		}
	}

	@Override
	protected void onCancelled(Object result) {
		// A cancelled request gets no callback, but its key is freed like a finished one.
		if(!"重复请求".equals(String.valueOf(result))){
			RequestRegistry.getInstance().pendingRequests.remove(requestKey);
		}
	}

}
