/*
 * Reports the bytes available on the filesystem holding a directory, as available blocks times
 * block size, or -1 when the path is missing or not a directory; for example, 1000 blocks of 4096
 * bytes give 4,096,000.
 */
package app.storage;

import android.os.StatFs;

import java.io.File;

public abstract class StorageUtils {
	public static long availableBytes(final File dir) {
		if (dir.exists() && dir.isDirectory()) {
			final StatFs fs = new StatFs(dir.getPath());
			final long sectorSize = fs.getBlockSize();
			final long availableBlocks = fs.getAvailableBlocks();
			return availableBlocks * sectorSize;
		} else {
			return -1;
		}
	}
}
