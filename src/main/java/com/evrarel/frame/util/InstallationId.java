/*
 * Gives a per-installation ID: the first call writes a random UUID to an INSTALLATION file in the
 * app's files directory, and later calls and later processes read it back. The value is cached
 * statically, and the synchronized getter stops two first calls from both writing.
 */
package com.evrarel.frame.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				cachedId = readInstallationFile(installation);
			} catch (Exception e) {
				// I/O failures surface as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Uses the platform default charset, the same one getBytes uses when writing.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			try {
				String id = UUID.randomUUID().toString();
				out.write(id.getBytes());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A partly written file is removed so that the next call generates a fresh ID instead
			// of reading a truncated one.
			installation.delete();
			throw e;
		}
	}
}
