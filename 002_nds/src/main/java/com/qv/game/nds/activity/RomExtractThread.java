/*
 * Background thread that copies a ROM file from the app's assets data folder into the storage ROM
 * directory and shows a progress dialog through DialogHelper while it copies. It first compares
 * free external space with the configured ROM size. It then streams the asset in 1 KB chunks. On
 * success it saves the file's absolute path under the key rom in the package-named shared
 * preferences. Both the low-space return and the normal end cancel the progress dialog.
 */
package com.qv.game.nds.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.jojosoft.nds.pokemonjinxin.R;

import com.qv.game.nds.storage.StoragePaths;
import com.qv.game.nds.util.DialogHelper;
import com.qv.game.nds.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class RomExtractThread extends Thread {

	RomExtractThread(DraSticEmuActivityInject activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DialogHelper.showProgress("请稍后", "正在释放游戏资源...");
		// rom_size is a decimal string resource in bytes; it is the space requirement and also the
		// divisor for the percent progress.
		long romSize = Long.parseLong(activity.getString(R.string.rom_size));
		long extractedSize = 0;
		String romName = activity.getString(R.string.rom_name);
		File file = new File(StoragePaths.romDir + "/" + romName);
		// 如果可用空间不够
		if (StorageUtils.getAvailableStorage() < romSize) {
			// Also taken when external storage is not mounted, because getAvailableStorage then
			// returns -1, which is below any positive size.
			DialogHelper.cancelProgress();
			DialogHelper.showMessage("存储空间不够");
			return;
		}
		// 先删除之前可能存在的文件
		if (file.exists()) {
			file.delete();
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Only an IOException from opening, reading or writing clears this; a failure while
		// closing leaves it true.
		boolean success = true;
		// input
		InputStream in = null;
		// output
		OutputStream out = null;
		try {
			in = activity.getAssets().open("data/" + romName);
			out = new FileOutputStream(file);
			// 读入
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				extractedSize += read;
				// Percent of the stored size; for example, 512000 of 1024000 bytes gives 50. The
				// multiply is done in long, so it cannot overflow int first.
				DialogHelper.setProgress((int) ((extractedSize * 100) / romSize));
			}
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (success) {
			DialogHelper.showToast("资源释放成功");
			SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("rom", file.getAbsolutePath());
			// commit writes synchronously, which is acceptable here because this runs off the UI
			// thread.
			editor.commit();
		} else {
			DialogHelper.showMessage("释放资源失败");
		}
		DialogHelper.cancelProgress();
	}

	private final DraSticEmuActivityInject activity;
}
