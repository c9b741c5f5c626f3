/*
 * Tests the plans screen, a Google Play purchase, restore, the plan gates and the parsing of the
 * billing block against the cloud stub. Purchases and plans are set up on the stub through helpers
 * such as playPurchase, placed, plugged and setPlan, and the tests then read the account's billing
 * JSON back. Expected texts come from an English Str, so they follow any change to the strings.
 * The last two tests call Billing.parse and Store.planMessage directly.
 */
package life.komin.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import life.komin.stub.billing
import life.komin.stub.doc
import life.komin.stub.placed
import life.komin.stub.playPurchase
import life.komin.stub.plugged
import life.komin.stub.setPlan
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingTest : CloudTest() {
    /**
     * English strings, used to build every expected text.
     */
    private val s = Str(false)

    /** Starts the app and, once the home has loaded, opens the plans screen the way a plan prompt from anywhere does (App.kt). */
    private fun openPlans() {
        val app = launch()
        // The prompt is raised only after the home has loaded, and it is set on the activity's
        // thread.
        until { Store.remote != null }
        app.onActivity { Store.planPrompt = true }
        waitFor(s.plans)
    }

    private fun see(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
        compose.onNodeWithText(text, substring = true).assertExists()
    }

    /** A plan card that shows all of [parts]. */
    private fun card(vararg parts: String) {
        // Joins the matchers with and, so a single node must contain every part.
        val card = parts.map { hasText(it, substring = true) }.reduce { a, b -> a and b }
        compose.onNode(hasScrollAction()).performScrollToNode(card)
    }

    @Test
    fun aMemberSeesThePlansPricesLimitsAndFeatures() {
        // A non-owner role, so the screen shows the note that only the owner can buy.
        me.billing.put("role", "full")
        openPlans()
        see("You're on Free")
        see(s.ownerBuys)
        card("Basic", "490", "EGP / year", s.planLimits(3, 3), s.fCore, s.fExtras)
        card("Pro Max", "1990", s.planLimits(null, null), s.fTv, s.fNext)
        see(s.monthly)
        // In the monthly view Pro shows 99 a month, while Pro Max, which has only a yearly price,
        // shows yearlyOnly.
        compose.onNodeWithText(s.monthly).performClick()
        card("Pro", "99", "EGP / month", s.planLimits(10, 8))
        card("Pro Max", "1990", s.yearlyOnly)
    }

    @Test
    fun withoutGooglePlaySubscribingSaysSoAndChangesNothing() {
        openPlans()
        // Play is unavailable under Robolectric, so subscribing makes neither a plans call nor a
        // billing call and leaves the plan at free.
        see(s.playUnavailable)
        compose.onNodeWithText("Subscribe to Pro").performClick()
        compose.waitForIdle()
        assertFalse(cloud.log.any { it == "GET plans" || it == "POST billing/google" })
        assertEquals("free", me.billing.getString("plan"))
    }

    @Test
    fun aPurchaseFromPlayIsClaimedAndThePlanShows() {
        // The cloud registers a monthly Pro purchase token that it will accept when the app claims
        // it.
        val token = cloud.playPurchase(me, "komin_pro", "monthly")
        openPlans()
        // What Play's purchase listener hands the app once the user pays.
        val paid = Purchase(JSONObject().put("productId", "komin_pro").put("purchaseToken", token).put("purchaseState", 1).toString(), "")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        compose.runOnUiThread {
            // onPurchases is private, so it is called by reflection on the UI thread, as Play's
            // listener would call it.
            PlayBilling::class.java.getDeclaredMethod("onPurchases", BillingResult::class.java, List::class.java)
                .apply { isAccessible = true }.invoke(PlayBilling, ok, listOf(paid))
        }
        waitFor(s.planActive("Pro"))
        waitFor("Your plan: Pro · renews")
        assertTrue("POST billing/google" in cloud.log)
        assertEquals("pro", me.billing.getString("plan"))
        assertEquals("monthly", me.billing.getJSONObject("current").getString("period"))
    }

    @Test
    fun restoringWithNothingBoughtSaysSo() {
        openPlans()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(s.restorePurchase))
        compose.onNodeWithText(s.restorePurchase).performClick()
        waitFor(s.nothingToRestore)
        assertEquals("free", me.billing.getString("plan"))
    }

    @Test
    fun aPlanGateSaysWhyAndOpensThePlans() {
        cloud.placed(me, "A1B2C3D4E5F6", "kitchen")
        cloud.plugged(me, "A1B2C3D4E5F6", 1, "heater", 1500.0)
        // With the plan removed, All off is refused, and the outlet stays on in the cloud's
        // document.
        cloud.setPlan(me, null)
        launch()
        waitFor("1500 W")
        compose.onNodeWithText(s.allOff).performClick()
        waitFor(s.noPlanYet)
        waitFor(s.planRequired)
        assertTrue(me.doc.getJSONArray("live").getJSONObject(0).getJSONArray("outlets").getJSONObject(0).getBoolean("on"))
    }

    @Test
    fun parsesTheBillingBlock() {
        // A missing block means billing is not enforced and the plan counts as promax.
        assertEquals(Billing(enforced = false, plan = "promax"), Billing.parse(null))
        cloud.setPlan(me, "promax")
        // The role is emptied and the smart_rules perk is turned off, so allows has to follow the
        // perks.
        val b = Billing.parse(JSONObject(me.billing.toString()).put("role", "").put("perks", JSONObject().put("smart_rules", false)))
        assertTrue(b.enforced && b.paid && b.owner && !b.allows("smart_rules") && b.allows("family"))
        assertEquals(CurrentPlan("promax", "yearly", "google", "active", b.current?.expiresAt, true), b.current)
        assertEquals(PlanInfo("promax", null, null, true, mapOf("yearly" to 1990), "komin_promax", "Pro Max", "برو ماكس"), b.active)
        assertEquals(mapOf("monthly" to 49, "yearly" to 490), b.info("basic")?.prices)
        // The free plan is marked free and has no prices.
        assertTrue(b.info("free")!!.free && b.info("free")!!.prices.isEmpty())
        assertEquals("مجانية", Str(true).planName("free"))
    }

    @Test
    fun planMessageFollowsTheGateAndTheLanguage() {
        // Builds the error that a 402 answer carries, with its JSON body.
        fun gate(body: String) = CloudException(402, "", JSONObject(body))
        Store.ui = s
        // A plan_limit message is built from the limit, allowed and needs fields.
        assertEquals("Your plan allows 1 strip. Pro has more.", Store.planMessage(gate("""{"error":"plan_limit","limit":"strips","allowed":1,"needs":"pro"}""")))
        assertEquals(s.planUpgradeTv, Store.planMessage(gate("""{"error":"plan_upgrade"}""")))
        assertEquals(s.planRequired, Store.planMessage(gate("""{"error":"plan_required","needs":"basic"}""")))
        Store.ui = Str(true)
        assertEquals("باقتك بتسمح بـ 2 غرفة. باقة عادية فيها أكتر.",
            Store.planMessage(gate("""{"error":"plan_limit","limit":"rooms","allowed":2,"needs":"basic"}""")))
        // Store.ui is set back to English so that later tests see English texts.
        Store.ui = s
    }
}
