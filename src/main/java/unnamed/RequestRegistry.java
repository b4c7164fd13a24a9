/*
 * One eagerly built instance holds a public stack of pending request strings, shared by every
 * caller.
 */
package unnamed;

import java.util.Stack;

/**
 * 正在进行的请求，用来拦截重复请求
 */
public class RequestRegistry {
	private static RequestRegistry instance = new RequestRegistry();
	public Stack<String> pendingRequests = new Stack<String>();

	public static RequestRegistry getInstance() {
		return instance;
	}
}
