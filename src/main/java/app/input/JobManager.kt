package app.input

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Counts a ban down in [scope], once a second, into [state]. */
class JobManager(private val scope: CoroutineScope) {

    val state = MutableStateFlow(JobState())

    fun jobStatus(): StateFlow<JobState> = state.asStateFlow()

    fun startCountdown(ttl: Long) {
        scope.launch {
            for (left in ttl downTo 1) {
                state.value = JobState(left)
                delay(1000)
            }
            state.value = JobState(banned = true)
        }
    }
}
