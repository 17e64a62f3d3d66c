package com.dalmeza.guamigame;

import androidx.core.content.FileProvider;

/**
 * 安装包的FileProvider，authority为 包名:yyw
 */
public class DgameFileProvider extends FileProvider {
}
