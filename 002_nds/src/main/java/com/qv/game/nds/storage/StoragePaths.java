package com.qv.game.nds.storage;

import android.os.Environment;

/**
 * 存储路径
 */
public final class StoragePaths {
    // 根目录
    public static final String root = Environment.getExternalStorageDirectory() + "/qvgame";
    // 软件目录
    public static final String softDir = root + "/soft";
    // ROM目录
    public static final String romDir = root + "/rom";
}
