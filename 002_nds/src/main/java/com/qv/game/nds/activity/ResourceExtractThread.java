/*
 * Background thread that puts the bundled emulator APK on external storage and opens the system
 * package installer for it. It checks free space against a fixed byte count, replaces any old
 * copy, and copies the data/dcn.dat asset in 1 KB chunks while updating the DialogHelper progress.
 * After a successful copy it saves the path in prefs under "apkPath". The progress dialog is
 * cancelled on every path.
 */
package com.qv.game.nds.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.qv.game.nds.storage.StoragePaths;
import com.qv.game.nds.util.DialogHelper;
import com.qv.game.nds.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ResourceExtractThread extends Thread {
	final DraSticEmuActivityInject inject;

	ResourceExtractThread(DraSticEmuActivityInject inject) {
		this.inject = inject;
	}
	
	@Override
	public final void run() {
		long assetSize = 8651961;
		DialogHelper.showProgress("请稍后", "正在释放游戏资源...");
		// If space is short, no file is touched and only a message is shown.
		if (StorageUtils.getAvailableStorage() < assetSize) {
			DialogHelper.cancelProgress();
			DialogHelper.showMessage("存储空间不够");
		} else {
			// 处理软件路径
			String apkPath = StoragePaths.softDir + "/dcn.apk";
			File apkFile = new File(apkPath);
			if(apkFile.exists()) {
				apkFile.delete();
			}
			// mkdirs creates the whole softDir chain under StoragePaths.root when it is missing.
			if(!apkFile.getParentFile().exists()) {
				apkFile.getParentFile().mkdirs();
			}
			
			// 拷贝安装软件
			boolean copySuccess = false;
			InputStream input = null;
			OutputStream output = null;
			try {
				input = inject.getAssets().open("data/dcn.dat");
				output = new FileOutputStream(apkFile);  
			    int len = 0;  
			    byte buf[] = new byte[1024];  
			    long fileSize = 0;
			    while((len = input.read(buf))>0) {  
			    	output.write(buf, 0, len);  
			        fileSize = fileSize + len;
			        // The math is done in long, so 100 * fileSize cannot overflow int. For
			        // example, after the first 1024 bytes, 102400 / 8651961 gives 0.
			        int percent = (int) (100 * fileSize / assetSize);
			        DialogHelper.setProgress(percent);
			    }
			    // This line is reached only if no read or write threw. An IOException leaves
			    // copySuccess false and goes to the failure message.
			    copySuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed separately so that a failure closing one does not skip the
				// other.
				if(null != input) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(null != output) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// 安装软件
			if(copySuccess) {
				SharedPreferences prefs = this.inject.getSharedPreferences(this.inject.getPackageName(), Context.MODE_PRIVATE);
				prefs.edit().putString("apkPath", apkPath).commit();
				Intent intent = new Intent(Intent.ACTION_VIEW);  
			    // This MIME type makes the system open its package installer, which asks the user
			    // to confirm.
			    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive"); 
			    this.inject.startActivity(intent);  
			} else {
				DialogHelper.showMessage("释放资源失败");
			}
			DialogHelper.cancelProgress();
		}
	}
}
