package com.telvovex.plugin.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on members that are not public API. A failure is printed and gives null.
 */
public class RefInvoker {

	/** Invokes the declared method of className on target, or statically when target is null. */
	public static Object invokeMethod(Object target, String className, String methodName, Class<?>[] paramTypes,
			Object[] values) {
		try {
			Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
			method.setAccessible(true);
			return method.invoke(target, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object getFieldObject(Object target, String className, String fieldName) {
		try {
			return field(className, fieldName).get(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setFieldObject(Object target, String className, String fieldName, Object value) {
		try {
			field(className, fieldName).set(target, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Field field(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		return field;
	}
}
