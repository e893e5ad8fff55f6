/*
 * Describes one storage location by label, path, note and category, and measures it with StatFs.
 * bindContext must run before the public size fields are read: it stores the context the
 * formatters need, then caches availability, byte counts and readable texts. A location judged
 * unavailable shows "?" in its texts.
 */
package app.storage;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageVolume extends StorageItem {
	public Context context;
	public boolean available;
	public long totalBytes;
	public long freeBytes;
	public long usedBytes;
	public String totalText;
	public String freeText;
	public String usedText;

	public long computeUsedBytes() {
		// Each call queries StatFs twice, once for the total and once for the free count; used is
		// their difference, so 64 GB total with 20 GB free gives 44 GB.
		return (computeTotalBytes() - computeFreeBytes());
	}

	public String formatUsedText() {

		return checkAvailable() ? Formatter.formatFileSize(context, computeUsedBytes()) : "?";
	}

	public long computeTotalBytes() {
		long totalSpace = 0;
		try {
			StatFs statFs = new StatFs(path);
			long blockCount = statFs.getBlockCount();
			long blockSize = statFs.getBlockSize();
			// Both factors are long, so products beyond the int range do not overflow.
			totalSpace = blockCount * blockSize;
		} catch (IllegalArgumentException ex) {
			// path cannot be queried; report zero
		}
		return totalSpace;
	}

	public long computeFreeBytes() {
		long m_freeSpace = 0;
		try {
			StatFs statFs = new StatFs(path);
			long freeBlocks = statFs.getFreeBlocks();
			long blockSize = statFs.getBlockSize();

			m_freeSpace = freeBlocks * blockSize;
		} catch (IllegalArgumentException ex) {
			// path cannot be queried; report zero
		}
		return m_freeSpace;
	}

	public boolean checkAvailable() {
		// Exactly "/data" skips the listing test and always counts as available. Any other path is
		// available only if File.list() returns an array, which it does not for a missing path, a
		// non-directory or an unreadable one.
		if (path.equals("/data")) {
			return true;
		}
		File file = new File(path);
		if (file.list() == null) {
			return false;
		}
		return true;
	}

	public String formatFreeText() {
		return checkAvailable() ? Formatter.formatFileSize(context, computeFreeBytes()) : "?";
	}

	public String formatTotalText() {
		return checkAvailable() ? Formatter.formatFileSize(context, computeTotalBytes()) : "?";
	}

	public String label;
	public String path;
	public String note;
	public String category;

	public void bindContext(Context context) {
		// context is set first because every format method passes it to Formatter.formatFileSize.
		this.context = context;
		// Texts become "?" when the volume is unavailable, but the byte fields are still computed
		// from StatFs whatever the availability.
		available = checkAvailable();
		totalText = formatTotalText();
		totalBytes = computeTotalBytes();
		freeText = formatFreeText();
		freeBytes = computeFreeBytes();
		usedText = formatUsedText();
		usedBytes = computeUsedBytes();
	}

	public StorageVolume(String label, String path, String note, String category) {
		this.label = label;
		this.path = path;
		this.note = note;
		this.category = category;
	}
}
