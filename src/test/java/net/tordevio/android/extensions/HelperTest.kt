package net.tordevio.android.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // until BaseApplication is in the build
class HelperTest {
    @Test
    fun pointsShortenByThousands() {
        assertEquals("999", 999L.pointCoolFormat())
        assertEquals("1.5K", 1500L.pointCoolFormat())
        assertEquals("2M", 2000000L.pointCoolFormat())
    }

    @Test
    fun roundUpGoesTowardPositiveInfinity() {
        assertEquals(3, 2.3.roundUpToInt())
        assertEquals(-2, (-2.3).roundUpToInt())
        assertEquals(2, 2.0.roundUpToInt())
    }
}
