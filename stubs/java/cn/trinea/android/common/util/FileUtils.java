// Stand-in for FileUtils of the Trinea Android common library: only the calls the app makes.
package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class FileUtils {

	/** The file's content as read (nothing added), or null when there is no such file or it can't be read. */
	public static StringBuilder readFile(String filePath, String charsetName) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		char[] buf = new char[1024];
		try (Reader reader = new InputStreamReader(new FileInputStream(file), charsetName)) {
			int n;
			while ((n = reader.read(buf)) != -1) {
				content.append(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return content;
	}

	/** Writes (or appends) the content as UTF-8, making the parent folders; false on failure. */
	public static boolean writeFile(String filePath, String content, boolean append) {
		File file = new File(filePath);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
			writer.write(content);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** True when the file is gone afterwards. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// This stub does not remove a folder that still holds files, since File.delete takes only
		// empty ones; Trinea's deleteFile empties folders first.
		return !file.exists() || file.delete();
	}
}
