package ru.cymeno.phototime

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.channels.Channel

/**
 * Frame pump. While the engine is [MarkerEngine.animating] it bumps [frameTick] once per frame;
 * otherwise it waits on [wake] before waiting for the next frame.
 */
internal class FrameTickLoop(
    private val engine: MarkerEngine,
    private val wake: Channel<Unit>,
    private val frameTick: MutableIntState,
) {
    /**
     * Waits for the first frame before looping, so no tick is sent before the first frame.
     */
    suspend fun run() {
        withFrameNanos { }
        while (true) {
            if (engine.animating) {
                frameTick.intValue = frameTick.intValue + 1
            } else {
                // Suspends while idle, so no ticks run until something sends to wake.
                wake.receive()
            }
            // Caps ticks at one per frame, even after a wake.
            withFrameNanos { }
        }
    }
}
