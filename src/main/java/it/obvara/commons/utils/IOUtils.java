/*
 * Static stream helper that blocks until the input ends.
 */
package it.obvara.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Copies the input to its end into the output; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = is.read(buffer)) != -1) {
			// read may return fewer than 1024 bytes, so only count bytes are written; -1 ends the
			// loop.
			os.write(buffer, 0, count);
		}
	}
}
