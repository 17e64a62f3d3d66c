package com.dalmeza.sdk.other;

import androidx.core.content.FileProvider;

/**
 * sdk更新安装包的FileProvider，authority为 包名:yyw2
 */
public class YgameFileProvider extends FileProvider {
}
