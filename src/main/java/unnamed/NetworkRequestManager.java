/*
 * Starts background NetworkTask requests and turns each task's result into a Callback call that
 * carries a status code. Only the most recently started task is kept in task, so cancelTask can
 * reach that one alone.
 */
package unnamed;

import java.util.HashMap;

public class NetworkRequestManager implements ResultListener{

	public static interface Callback {
		public void callBack(String requestKey, Object result, int statusCode, String contextTag);
	}
	
	private NetworkTask task;
	private Callback callback;
	private boolean running;
	
	public NetworkRequestManager(Callback cb) {
		callback = cb;
	}
	
	public void cancelTask() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = null;
	}
	
	@Override
	public void onResult(final String requestKey, final Object result, final String target) {
		if (callback == null) {
			LogUtil.logError(target, "handle is null");
		} else {
			// A null result, which NetworkTask produces when doRequest throws or returns null, is
			// reported as status 1; any other result is reported as 0.
			int callCode = result == null ? 1 : 0;
			callback.callBack(requestKey, result, callCode, target);
		}
	}

	public void requestTyped(final String url, final String requestKey, final HashMap<String, String> requestParams,
			final Class<?> clsParseTo, final String target) {
		// running is only ever set to true, so every typed request after the first cancels the
		// task currently held before starting its own.
		if (running) {
			cancelTask();
		}
		running = true;
		
		task = new NetworkTask(requestKey, this, target) {
			@Override
			protected Object doRequest() throws Exception {
				return HttpHelper.post(url, requestParams, clsParseTo);
			}
		};
		task.execute();
	}
	
	
	public void requestForced(final String url, final String requestKey, final HashMap<String, String> requestParams,
			final Class<?> clsParseTo, final String target, final boolean allowDuplicate) {
		// Unlike requestTyped, this method and requestMap start a task without cancelling the one
		// in task; they simply overwrite the reference.
		task = new NetworkTask(requestKey, this, target, allowDuplicate) {
			@Override
			protected Object doRequest() throws Exception {
				return HttpHelper.post(url, requestParams, clsParseTo);
			}
		};
		task.execute();
	}
	
	public void requestMap(final String url, final String requestKey, final HashMap<String, String> requestParams,
			final String target) {
		task = new NetworkTask(requestKey, this, target) {
			@Override
			protected Object doRequest() throws Exception {
				return HttpHelper.get(url, requestParams);
			}
		};
		task.execute();
	}
	
}
