/*
 * Plays raw resources on a MediaPlayer each implementer supplies, and stops and releases it when
 * done.
 */
package com.norvaria.passenger.manager

import android.content.Context
import android.media.MediaPlayer

/**
 * 管理播放器
 */
interface MediaPlayerManager {
    val mp: MediaPlayer

    fun playMedia(context: Context, resId: Int, isLooping: Boolean = false) {
        // Any failure while loading or starting is swallowed, so playback simply does not happen.
        try {
            // Returns the player to idle so it can be loaded again whatever it played before.
            mp.reset()
            val afd = context.resources.openRawResourceFd(resId)
            // Offset and length select the resource within the shared descriptor, which can be
            // closed once the source is set.
            mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mp.isLooping = isLooping
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
        }
    }

    fun releaseMedia() {
        if (mp.isPlaying) {
            mp.stop()
        }
        mp.release()
    }
}
