/*
 * Calls methods by name through reflection. findMethod checks the class's declared methods, then
 * its public ones, then recurses up the superclass chain, returning null when none match the exact
 * parameter types. invokeMethod forces access and wraps every failure, including a null lookup, in
 * a RuntimeException.
 */
package com.albetor.sdk.utils;

import java.lang.reflect.Method;

public final class ReflectionUtils {

	private static Object invokeMethod(final Object target, final String method, final Class<?>[] params) {
		// Passes an empty argument array, so the call succeeds only for a parameterless match.
		return invokeMethod(target, method, params, new Object[0]);
	}

	public static Object invokeMethod(final Object target, final String method) {
		return invokeMethod(target, method, new Class<?>[0], new Object[0]);
	}

	public static Object invokeMethod(final Object target, final String method, final Class<?>[] params,
			final Object[] values) {

		try {
			Method m = findMethod(target.getClass(), method, params);
			m.setAccessible(true);
			return m.invoke(target, values);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Method findMethod(Class clazz, String method, Class[] params) throws Exception {
		Method m = null;
		try {
			m = clazz.getDeclaredMethod(method, params);
		} catch (NoSuchMethodException e) {
			try {
				m = clazz.getMethod(method, params);
			} catch (NoSuchMethodException e2) {
				if (clazz.getSuperclass() == null) {
					return m;
				} else {
					return findMethod(clazz.getSuperclass(), method, params);
				}
			}
		}

		return m;
	}
}
