/*
 * Factory that creates a new, unconfigured MediaPlayer on every call.
 */
package com.norvaria.passenger.ui

import android.media.MediaPlayer

internal object MediaPlayerFactory : () -> MediaPlayer {
    override fun invoke() : MediaPlayer {
        return MediaPlayer()
    }
}
