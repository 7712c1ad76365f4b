// Stand-in for the OpenFeint SDK (see com.openfeint.api.OpenFeint): cloud saves, bytes by key.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps saves in a map held in this process's memory, unlike OpenFeint, which stores them on its
 * servers.
 */
public final class CloudStorage {
	private static final Map<String, byte[]> saves = new HashMap<String, byte[]>();

	public static void save(String key, byte[] data, SaveCB cb) {
		saves.put(key, data.clone());
		cb.onSuccess();
	}

	public static void load(String key, LoadCB cb) {
		byte[] data = saves.get(key);
		if (data == null) {
			cb.onFailure("no save under " + key);
		} else {
			cb.onSuccess(data.clone());
		}
	}

	public static void list(ListCB cb) {
		cb.onSuccess(new ArrayList<String>(saves.keySet()));
	}

	public abstract static class SaveCB {
		public abstract void onSuccess();

		public void onFailure(String message) {}
	}

	public abstract static class LoadCB {
		public abstract void onSuccess(byte[] data);

		public void onFailure(String message) {}
	}

	public abstract static class ListCB {
		public abstract void onSuccess(List resources);

		public void onFailure(String message) {}
	}
}
