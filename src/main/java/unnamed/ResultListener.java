/*
 * Callback through which a finished NetworkTask hands back its request key, result and tag.
 */
package unnamed;

public interface ResultListener {
	/**
	 * task返回结果回调
	 */
	public void onResult(String requestKey, Object result, String target);
}
