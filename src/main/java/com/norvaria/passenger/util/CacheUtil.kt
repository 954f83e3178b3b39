/*
 * Sums and clears the app's internal and external cache directories; a missing directory counts as
 * zero bytes and as cleared.
 */
package com.norvaria.passenger.util

import android.content.Context
import java.io.File

/**
 * 缓存大小与清除：内部缓存目录和外部缓存目录
 */
object CacheUtil {

    fun getTotalCacheSize(context: Context): String =
        formatSize(size(context.cacheDir) + size(context.externalCacheDir))

    /**
     * Uses and rather than &&, so the external directory is cleared even when clearing the
     * internal one fails.
     */
    fun clearAllCache(context: Context): Boolean =
        delete(context.cacheDir) and delete(context.externalCacheDir)

    private fun size(file: File?): Long = when {
        file == null || !file.exists() -> 0
        file.isDirectory -> file.listFiles()?.sumOf { size(it) } ?: 0
        else -> file.length()
    }

    /** 删除目录下的内容，目录本身保留 */
    private fun delete(dir: File?): Boolean =
        dir?.listFiles()?.all { it.deleteRecursively() } ?: true

    /**
     * 1536 bytes gives "1.5KB"; 1023 stays "1023B".
     */
    private fun formatSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format("%.1fKB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format("%.1fMB", size / 1024.0 / 1024)
        else -> String.format("%.1fGB", size / 1024.0 / 1024 / 1024)
    }
}
