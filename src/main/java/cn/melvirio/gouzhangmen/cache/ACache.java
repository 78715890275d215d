/*
 * A string cache on disk. get returns one instance per cache directory from a synchronized static
 * map. put writes the value's UTF-8 bytes to a file named after the key's hashCode, getAsString
 * reads the whole file back, and remove deletes it.
 */
package cn.melvirio.gouzhangmen.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个键一个文件，放在应用缓存目录的ACache下
 */
public class ACache {

	private static final Map<String, ACache> mInstanceMap = new HashMap<>();
	private final File cacheDir;

	public static synchronized ACache get(Context context) {
		// The same app cache directory gives the same path each time, so all callers share one
		// instance.
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = mInstanceMap.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private File newFile(String key) {
		// The file name is the decimal hashCode, so the key "a" is stored in the file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		// The directory is created again on each put, in case the cache has been cleared.
		cacheDir.mkdirs();
		try (OutputStream out = new FileOutputStream(newFile(key))) {
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回null */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the file length, and readFully fails if fewer bytes than that
		// can be read.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		// Returns false when there is no file for the key.
		return newFile(key).delete();
	}
}
