/*
 * Writes a string to a file as UTF-8, replacing any earlier content. I/O failures are printed
 * rather than thrown, so callers cannot tell whether the write succeeded.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文本文件写入
 */
public class FileUtil {

	/**
	 * 写入配置的文本文件(MapConfig.qualelinText)
	 */
	public static void write(String text) {
		writeText(MapConfig.qualelinText, text);
	}

	public static void writeText(String path, String text) {
		FileOutputStream out = null;
		try {
			// Opening with FileOutputStream(path) truncates an existing file.
			out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out stays null if opening failed, so there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
