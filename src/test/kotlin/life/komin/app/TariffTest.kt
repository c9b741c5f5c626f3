package life.komin.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The block tariff: each tier's share of the month at that tier's price, once every price is set. */
class TariffTest {
    @Test
    fun theBillChargesEachTiersShareAtItsPrice() {
        val t = Tariff(prices = listOf(0.68, 0.78, 0.95, 1.55, 1.95, 2.1, 2.23))
        assertEquals(50 * 0.68 + 50 * 0.78 + 20 * 0.95, t.bill(120.0)!!, 1e-9)
        assertEquals(1, t.tierOf(50.0))
        assertEquals(80.0, t.kwhToNextTier(120.0)!!, 1e-9)
        assertNull(t.kwhToNextTier(1000.0))
        assertNull(Tariff().bill(120.0))
    }
}
