package udk.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * A key/value settings file (java.util.Properties text). Values are read with a default that is
 * returned when the key is missing or unreadable.
 */
public class ConfigureFileManager {

	private final File file;
	private final Properties props = new Properties();

	public ConfigureFileManager(String filePath, boolean createIfNotExists) throws Exception {
		file = new File(filePath);
		if (file.exists()) {
			InputStreamReader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				props.load(r);
			} finally {
				CloseUtil.close(r);
			}
		} else if (createIfNotExists) {
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}

	public void update(String key, Object value) {
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, String.valueOf(value));
		}
	}

	public void commit(String charset) throws Exception {
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), charset);
		try {
			props.store(w, null);
		} finally {
			CloseUtil.close(w);
		}
	}

	public String getString(String key, String def) {
		return props.getProperty(key, def);
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(props.getProperty(key));
		} catch (Exception e) {
			return def;
		}
	}

	public float getFloat(String key, float def) {
		try {
			return Float.parseFloat(props.getProperty(key));
		} catch (Exception e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String v = props.getProperty(key);
		return v == null ? def : Boolean.parseBoolean(v);
	}
}
