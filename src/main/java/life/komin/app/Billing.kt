/*
 * Turns the server's billing JSON into an immutable Billing snapshot: its plan catalog, current
 * subscription, role and feature flags. It then draws a plans screen from that snapshot.
 * Billing.parse builds the snapshot and, as a side effect, merges catalog plan names into the
 * shared PlanNames.names map. PlansScreen reads Store.billing and keeps the chosen period and plan
 * as local state. Prices come from PlayBilling when it has them and from the catalog otherwise,
 * and the owner buys through PlayBilling.buy. localDate formats the expiry line, and findActivity
 * supplies the Activity that a purchase needs.
 */
package life.komin.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.OffsetDateTime
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/** The billing state and plan catalog. */
data class Billing(
    val enforced: Boolean = true,
    val plan: String? = null,          // resolved tier key
    val current: CurrentPlan? = null,
    val plans: List<PlanInfo> = emptyList(),
    /** Whether there is a live subscription. */
    val paid: Boolean = true,
    /** My role in the household: "owner" or another role. */
    val role: String = "owner",
    /** The resolved feature flags from the server. */
    val perks: Map<String, Boolean> = emptyMap(),
) {
    /**
     * Catalog keys come from optString and are never null, so a null key finds nothing and returns
     * null.
     */
    fun info(key: String?): PlanInfo? = plans.firstOrNull { it.key == key }
    /**
     * Yields null when plan is null or names a key the catalog does not list.
     */
    val active: PlanInfo? get() = info(plan)

    /** Server-driven feature gate.
     * Unknown flag ⇒ allowed. */
    fun allows(perk: String): Boolean = perks[perk] ?: true
    /**
     * parse turns a missing or blank role into "owner", so only an explicit other role makes this
     * false.
     */
    val owner: Boolean get() = role == "owner"

    companion object {
        /** Parse the billing block. */
        fun parse(b: JSONObject?): Billing {
            // With no billing block every other field keeps its default: paid, owner role, empty
            // catalog and no perks.
            if (b == null) return Billing(enforced = false, plan = "promax") // no billing block: not enforced
            // Missing fields fall back to lenient defaults: enforced, paid and a plan's family
            // flag default to true, while other booleans default to false.
            val cur = b.optJSONObject("current")
            val arr = b.optJSONArray("plans") ?: JSONArray()
            val perksJson = b.optJSONObject("perks")
            // Every field is read first into one snapshot, because the plan-name registration
            // below needs the parsed catalog.
            val step = Billing(
                paid = b.optBoolean("paid", true),
                role = b.optString("role", "owner").ifBlank { "owner" },
                perks = perksJson?.let { p ->
                    p.keys().asSequence().associateWith { k -> p.optBoolean(k) }
                } ?: emptyMap(),
                enforced = b.optBoolean("enforced", true),
                plan = b.optStr("plan"),
                current = cur?.let {
                    // Each field here uses optString, so a missing one becomes a string rather
                    // than null, except expires_at, which stays null.
                    CurrentPlan(
                        it.optString("plan"), it.optString("period"), it.optString("source"),
                        it.optString("status"), it.optStr("expires_at"),
                        it.optBoolean("auto_renew"),
                    )
                },
                plans = (0 until arr.length()).map { arr.getJSONObject(it) }.map { p ->
                    val prices = p.optJSONObject("prices") ?: JSONObject()
                    // A non-numeric rooms or strips value becomes null, and a non-numeric price
                    // becomes 0 through optInt.
                    PlanInfo(
                        key = p.optString("key"),
                        rooms = p.optStr("rooms")?.toIntOrNull(),
                        strips = p.optStr("strips")?.toIntOrNull(),
                        tvs = p.optBoolean("tvs"),
                        prices = prices.keys().asSequence()
                            .associateWith { k -> prices.optInt(k) },
                        playProduct = p.optString("play_product"),
                        nameEn = p.optString("name_en"),
                        nameAr = p.optString("name_ar"),
                        featuresEn = p.optStrs("features_en"),
                        featuresAr = p.optStrs("features_ar"),
                        free = p.optBoolean("free"),
                        family = p.optBoolean("family", true),
                    )
                },
            )
            // Register every named plan's names under its tier key, so
            // anything that only knows the key shows the catalog's names.
            // An empty Arabic name falls back to the English one.
            val priced = step.plans.filter { it.nameEn.isNotBlank() }
            // The merge keeps keys this payload does not mention, and a key that appears again
            // takes the newer names.
            if (priced.isNotEmpty()) {
                PlanNames.names = PlanNames.names + priced.associate {
                    it.key to (it.nameEn to it.nameAr.ifBlank { it.nameEn })
                }
            }
            return step
        }

        /**
         * Null both for an absent key and for an explicit JSON null, which optString alone would
         * turn into text.
         */
        private fun JSONObject.optStr(k: String): String? =
            if (isNull(k) || !has(k)) null else optString(k)

        /**
         * Blank entries are dropped, so an array of only blanks gives an empty list.
         */
        private fun JSONObject.optStrs(k: String): List<String> {
            val a = optJSONArray(k) ?: JSONArray()
            return (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
        }
    }
}

// Plans / subscription screen. Only the owner can buy, through Google Play Billing.
@Composable
fun PlansScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val context = LocalContext.current
    val plans = Store.billing

    // Start on the period the clinic already subscribes to; anything but monthly
    // opens on yearly.
    var period by remember {
        // With no current subscription this falls to "yearly".
        mutableStateOf(if ((plans.current?.period ?: "yearly") == "monthly") "monthly" else "yearly")
    }
    // The preselected card is the current plan unless that plan is free or there is none, in which
    // case it is "pro". A plan key missing from the catalog also stays selected, because info
    // returns null and null != true.
    var pick by remember { mutableStateOf(plans.plan?.takeIf { plans.info(it)?.free != true } ?: "pro") }

    // Connect to Google Play Billing once; until store prices arrive the cards show
    // the plan's own prices.
    LaunchedEffect(Unit) { PlayBilling.connect(context) }
    // Keyed on the message so each new one is shown once; resetting it to null lets the same text
    // trigger again later.
    LaunchedEffect(PlayBilling.message) {
        PlayBilling.message?.let { say(it); PlayBilling.message = null }
    }

    Column(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
        item {
            val current = plans.current
            val status = when {
                current != null -> s.currentPlanLine(
                    s.planName(current.plan),
                    current.expiresAt?.let { localDate(it) } ?: "",
                    current.autoRenew
                )
                // Reached only when plan is non-null, because the branch above covers any current
                // subscription.
                plans.plan != null -> (if (s.ar) "إنت دلوقتي على " else "You're on ") + s.planName(plans.plan!!)
                else -> s.noPlanYet
            }
            BackHead(s.plans, status, { nav.back() })
        }

        // No plan yet: explain that one is required.
        if (plans.plan == null) {
            item {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(T.accentTint).padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
                ) {
                    Icon(DevIc.warn, null, Modifier.size(18.dp), T.accentInk)
                    Txt(s.planRequired, 13.sp, color = T.accentInk, lineHeight = 19.sp)
                }
            }
        }

        // Non-owners can't buy; tell them the owner does.
        if (!plans.owner) {
            item { Txt(s.ownerBuys, 13.sp, color = T.accentInk, lineHeight = 19.sp) }
        }

        item {
            InkTabs(listOf(s.monthly, s.yearly), if (period == "monthly") 0 else 1,
                onPick = { period = if (it == 0) "monthly" else "yearly" })
        }

        // The plan cards live in the same scrollable column as the rest of the page.
        items(plans.plans, key = { it.key }) { p ->
            val noMonthly = p.prices["monthly"] == null
            // A plan without a monthly price shows yearly even on the monthly tab. For example,
            // prices {yearly: 900} on monthly gives per = "yearly".
            val per = if (period == "monthly" && !noMonthly) "monthly" else "yearly"
            val active = pick == p.key
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                    .background(if (active) T.accentTint else T.card)
                    .border(BorderStroke(2.dp, if (active) T.accent else T.card), RoundedCornerShape(24.dp))
                    .clickable(role = Role.RadioButton, onClick = { pick = p.key })
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Txt(s.planName(p.key), 17.sp, FontWeight.Bold, modifier = Modifier.weight(1f))
                    // Both badges can appear together when the current plan is "pro".
                    if (plans.plan == p.key) Badge2(s.yourPlan, T.chargeTint, T.chargeInk, 26.dp)
                    if (p.key == "pro") Badge2(if (s.ar) "الأنسب" else "Best fit", T.accent, T.onAccent, 26.dp)
                }

                // Prefer the store's price for the period on screen, else the plan's own price.
                val storePrice = if (p.free || p.prices.isEmpty()) null
                    else PlayBilling.price(p.playProduct, per)
                // Free plans and plans without prices never ask the store and show a zero amount.
                if (p.free || p.prices.isEmpty()) NumUnit("0", s.egp, 26.sp, 13.sp)
                else if (storePrice != null) Txt(storePrice, 26.sp, FontWeight.SemiBold)
                else {
                    // When the period's price is missing, the first listed price is used; the
                    // branch above guarantees prices is non-empty, so first() cannot throw.
                    val amount = p.prices[per] ?: p.prices.values.first()
                    val unit = "${s.egp} " + (if (per == "monthly") s.perMonth else s.perYear)
                    NumUnit(amount.toString(), unit, 26.sp, 13.sp)
                }
                Txt(s.planLimits(p.strips, p.rooms), 12.sp, color = T.dim)
                // If p.features returns nothing, a default list is shown, with the TV lines added
                // only for plans that have tvs.
                val features = p.features(s.ar).ifEmpty {
                    listOf(s.fCore, s.fExtras) + if (p.tvs) listOf(s.fTv, s.fNext) else emptyList()
                }
                features.forEach { f ->
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Txt("✓", 13.sp, color = T.chargeInk)
                        Txt(f, 13.sp, lineHeight = 20.sp)
                    }
                }
                // Shown only for a paid plan on the monthly tab that has no monthly price,
                // matching the fallback to yearly above.
                if (noMonthly && period == "monthly" && !p.free && p.prices.isNotEmpty())
                    Txt(s.yearlyOnly, 11.sp, color = T.accentInk)
            }
        }

        // Only an explicit false shows the warning; null shows nothing.
        if (PlayBilling.available == false)
            item { Txt(s.playUnavailable, 12.sp, color = T.danger, lineHeight = 18.sp) }
        item { LineButton(s.restorePurchase, { PlayBilling.restore(s) }, enabled = !PlayBilling.busy, height = 48.dp) }
        item { Txt(s.subscriptionLegal, 11.sp, color = T.muted, lineHeight = 17.sp) }
        }

        BottomAction {
            val planInfo = plans.info(pick)
            // Uses the same fallback as the cards, so the period bought matches the price shown on
            // the selected card.
            val cycle = if (period == "monthly" && planInfo?.prices?.get("monthly") != null) "monthly" else "yearly"
            // && binds tighter than ||, so this holds for the current free plan, or for the
            // current plan on the same cycle that was bought through "google".
            val onThis = plans.plan == pick && (planInfo?.free == true || plans.current?.period == cycle && plans.current?.source == "google")
            val label = when {
                onThis -> if (s.ar) "إنت عليها دلوقتي" else "You're on it"
                planInfo != null -> (if (s.ar) "اشترك في " else "Subscribe to ") + s.planName(planInfo.key)
                else -> s.subscribePlay
            }
            InkButton(label, {
                // Without an Activity the tap does nothing.
                val activity = context.findActivity() ?: return@InkButton
                planInfo?.let { PlayBilling.buy(activity, it.playProduct, cycle, s) }
            },
                enabled = plans.owner && planInfo != null && !planInfo.free && planInfo.prices.isNotEmpty() && !onThis && !PlayBilling.busy && PlayBilling.available == true)
            Txt(
                if (s.ar) "الدفع من Google Play · تلغي في أي وقت" else "Paid through Google Play · cancel any time",
                11.sp, color = T.muted, modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
private fun Badge(text: String, c: Color) {
    Txt(text, 11.sp, FontWeight.SemiBold, c,
        Modifier.clip(RoundedCornerShape(8.dp)).background(c.copy(alpha = 0.18f)).padding(horizontal = 8.dp, vertical = 2.dp))
}

// Render an ISO timestamp as a local calendar date; unparsable input keeps its first ten characters.
fun localDate(iso: String): String =
    try {
        // The conversion moves the instant into the device zone, so a timestamp near midnight can
        // land on the neighbouring day.
        OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate().toString()
    } catch (_: Exception) {
        iso.take(10)
    }

/** The activity behind this context, unwrapping context wrappers; null when there is none. */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
