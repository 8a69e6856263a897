/*
 * Reports the free bytes on external storage using StatFs, or -1 when storage is not mounted.
 */
package com.qv.game.nds.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

// 获得设备的空闲存储空间
public final class StorageUtils {

	/**
	 * 获得外部存储目录的空闲空间，未挂载时返回-1
	 */
	public static long getAvailableStorage() {
		long availableSpare = -1;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 获得可用的内存
			File file = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both counts are held as long before multiplying, so large volumes do not overflow
			// int; for example, 1000 blocks of 4096 bytes give 4096000.
			availableSpare = availableBlocks * blockSize;
		}
		return availableSpare;
	}
}
