/*
 * Stand-in for Firebase's DatabaseReference (com.google.firebase.database, not served here): one path of the
 * in-memory database (see FirebaseDatabase). setValue stores an object as the real database does: a bean is kept
 * as the map of its getters' values.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

	private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom random = new SecureRandom();
	private static long lastPushTime;
	private static int pushCount;

	DatabaseReference(FirebaseDatabase database, List<String> path) {
		super(database, path, 0);
	}

	/** A path below this one; "a/b" goes two levels down. */
	public DatabaseReference child(String pathString) {
		List<String> childPath = new ArrayList<String>(path);
		for (String key : pathString.split("/")) {
			if (!key.isEmpty()) {
				childPath.add(key);
			}
		}
		return new DatabaseReference(database, childPath);
	}

	/** A new child whose key sorts after every key pushed before it. */
	public DatabaseReference push() {
		return child(nextPushKey());
	}

	/**
	 * This stub stores the value in memory at once, so the task is already complete; Firebase
	 * completes it when the server confirms.
	 */
	public Task<Void> setValue(Object value) {
		database.write(path, toPlain(value));
		return Tasks.forResult(null);
	}

	private static synchronized String nextPushKey() {
		long now = System.currentTimeMillis();
		pushCount = now == lastPushTime ? pushCount + 1 : 0;
		lastPushTime = now;
		StringBuilder key = new StringBuilder();
		for (int i = 7; i >= 0; i--) {
			key.append(PUSH_CHARS.charAt((int) ((now >>> (6 * i)) & 63)));
		}
		// Firebase fills these 12 characters at random and bumps them within one millisecond; here
		// 4 characters count that millisecond's pushes and 8 are random.
		for (int i = 3; i >= 0; i--) {
			key.append(PUSH_CHARS.charAt((pushCount >>> (6 * i)) & 63));
		}
		for (int i = 0; i < 8; i++) {
			key.append(PUSH_CHARS.charAt(random.nextInt(64)));
		}
		return key.toString();
	}

	/** Strings, numbers, booleans, maps and lists stay as they are; a bean becomes the map of its properties. */
	static Object toPlain(Object value) {
		if (value == null || value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return value instanceof Double || value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				map.put(String.valueOf(i), toPlain(list.get(i)));
			}
			return map;
		}
		Map<String, Object> bean = new LinkedHashMap<String, Object>();
		try {
			for (Method method : value.getClass().getMethods()) {
				String name = method.getName();
				if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
					continue;
				}
				if (name.startsWith("get") && name.length() > 3) {
					bean.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toPlain(method.invoke(value)));
				} else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
					bean.put(Character.toLowerCase(name.charAt(2)) + name.substring(3), toPlain(method.invoke(value)));
				}
			}
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !bean.containsKey(field.getName())) {
					bean.put(field.getName(), toPlain(field.get(value)));
				}
			}
		} catch (Exception e) {
			throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
		}
		return bean;
	}
}
