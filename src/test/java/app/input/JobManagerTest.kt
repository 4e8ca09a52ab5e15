package app.input

import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class JobManagerTest {

    @Test
    fun countdownTicksThenOffersRetry() = runBlocking {
        val manager = JobManager(this)
        manager.startCountdown(1)
        yield()
        assertEquals(JobState(ttl = 1), manager.state.value)
        assertEquals(JobState(banned = true), manager.state.drop(1).first())
    }
}
