/*
 * Removes a lifecycle observer when Compose disposes the effect, so the observer stops getting
 * lifecycle events.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class OnDisposeEffect(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { lifecycle.removeObserver(observer) }
}
