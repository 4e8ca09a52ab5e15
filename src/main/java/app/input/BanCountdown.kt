/*
 * Launches a coroutine in the given scope that writes the seconds left into a state flow once a
 * second, then a banned state; readers get the read-only view.
 */
package app.input

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Counts a ban down in [scope], once a second, into [state]. */
class BanCountdown(private val scope: CoroutineScope) {

    val state = MutableStateFlow(BanState())

    fun banStatus(): StateFlow<BanState> = state.asStateFlow()

    fun startCountdown(ttl: Long) {
        scope.launch {
            // For ttl 3 it publishes 3, 2 and 1, a second apart; a ttl of 0 or less goes straight
            // to banned.
            for (left in ttl downTo 1) {
                state.value = BanState(left)
                delay(1000)
            }
            state.value = BanState(banned = true)
        }
    }
}
