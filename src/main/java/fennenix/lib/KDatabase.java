/*
 * Looks up a key in a text file of key=value lines. The file is read afresh on every call, and the
 * default comes back when the file can't be read or no line matches.
 */
package fennenix.lib;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Settings kept in a plain text file of key=value lines.
 */
public class KDatabase {
	String path;

	public KDatabase(String path) {
		this.path = path;
	}

	/**
	 * The value for key, or def where the file or the key is missing. A null table is the whole file.
	 */
	public String get(String table, String key, String def) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(path));
			try {
				for (String line; (line = r.readLine()) != null; ) {
					int eq = line.indexOf('=');
					// Only the first '=' splits a line, so a value may itself hold '='. A line
					// starting with '=' is skipped, and the first matching key wins.
					if (eq > 0 && line.substring(0, eq).trim().equals(key)) return line.substring(eq+1).trim();
				}
			} finally { r.close(); }
		} catch (Exception e) {}
		return def;
	}
}
