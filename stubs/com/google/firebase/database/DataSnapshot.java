/*
 * Stand-in for Firebase's DataSnapshot (com.google.firebase.database, not served here): the key and plain data of
 * one child of the in-memory database; getValue(Class) fills a bean (public no-argument constructor, then setters
 * or public fields) from it.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Class<T> valueType) {
		if (value == null) {
			return null;
		}
		if (!(value instanceof Map)) {
			// A plain value comes back unchecked even when valueType is a bean class, so a wrong
			// type fails only at the caller's cast, where Firebase throws DatabaseException.
			return (T) convert(value, valueType);
		}
		try {
			T bean = valueType.getConstructor().newInstance();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				String name = String.valueOf(entry.getKey());
				String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
				boolean set = false;
				for (Method method : valueType.getMethods()) {
					if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
						method.invoke(bean, convert(entry.getValue(), method.getParameterTypes()[0]));
						set = true;
						break;
					}
				}
				if (!set) {
					try {
						Field field = valueType.getField(name);
						field.set(bean, convert(entry.getValue(), field.getType()));
					} catch (NoSuchFieldException ignored) {
						// Firebase skips properties the class does not have.
					}
				}
			}
			return bean;
		} catch (Exception e) {
			throw new DatabaseException("Could not deserialize to " + valueType.getName() + ": " + e);
		}
	}

	private static Object convert(Object plain, Class<?> type) {
		if (plain instanceof Number) {
			Number number = (Number) plain;
			if (type == long.class || type == Long.class) {
				return number.longValue();
			} else if (type == int.class || type == Integer.class) {
				// A value outside the int range is cut down silently here, where Firebase throws
				// DatabaseException.
				return number.intValue();
			} else if (type == double.class || type == Double.class) {
				return number.doubleValue();
			} else if (type == float.class || type == Float.class) {
				return number.floatValue();
			}
		}
		if (type == String.class && plain != null && !(plain instanceof String)) {
			throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to String");
		}
		return plain;
	}
}
