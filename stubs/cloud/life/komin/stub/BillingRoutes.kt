// The stand-in cloud's plans and billing (see CloudStub.kt): GET plans, POST billing/google, and the home's billing block (GET home serves it).
package life.komin.stub

import java.time.OffsetDateTime
import java.util.UUID
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject

private fun plan(key: String, en: String, ar: String, rooms: Int?, strips: Int?, tvs: Boolean, product: String, monthly: Int?, yearly: Int?) =
    JSONObject().put("key", key).put("name_en", en).put("name_ar", ar).put("rooms", rooms ?: JSONObject.NULL)
        .put("strips", strips ?: JSONObject.NULL).put("tvs", tvs).put("play_product", product).put("free", product.isEmpty())
        .put("prices", JSONObject().put("monthly", monthly).put("yearly", yearly))

/** The catalog: limits, prices in EGP by period, and the Play product that buys each plan. */
private val PLANS = listOf(
    plan("free", "Free", "مجانية", 1, 1, false, "", null, null),
    plan("basic", "Basic", "عادية", 3, 3, false, "komin_basic", 49, 490),
    plan("pro", "Pro", "برو", 8, 10, false, "komin_pro", 99, 990),
    plan("promax", "Pro Max", "برو ماكس", null, null, true, "komin_promax", null, 1990),
)

/** The billing block of a new home (in its document, see [doc]): on the free plan. */
internal fun freeBilling(): JSONObject = JSONObject().put("enforced", true).put("plan", "free").put("paid", false)
    .put("role", "owner").put("perks", JSONObject()).put("plans", JSONArray(PLANS.map { JSONObject(it.toString()) }))

val CloudStub.Account.billing: JSONObject get() = doc.getJSONObject("billing")

/** Puts [a] on plan [key] (null: none) for [period], as bought through Google Play; a test's call gives a paid plan. */
fun CloudStub.setPlan(a: CloudStub.Account, key: String?, period: String = "yearly") {
    val free = key == null || key == "free"
    a.billing.put("plan", key ?: JSONObject.NULL).put("paid", !free).put("current", if (free) null else JSONObject()
        .put("plan", key).put("period", period).put("source", "google").put("status", "active").put("auto_renew", true)
        .put("expires_at", OffsetDateTime.now().plusMonths(if (period == "monthly") 1 else 12).toString()))
}

/** Play purchases by token, as Google would report them to the server: account, product and base plan. */
private val sold = WeakHashMap<CloudStub.Account, MutableMap<String, Pair<String, String>>>()

/** A purchase of [product] on [period] that Play hands back to [a]'s phone in a test; its token. */
fun CloudStub.playPurchase(a: CloudStub.Account, product: String, period: String = "yearly"): String =
    UUID.randomUUID().toString().also { sold.getOrPut(a) { mutableMapOf() }[it] = product to period }

/** What the plan covers (switching, ...) needs a plan while billing is enforced: 402 plan_required otherwise. */
fun CloudStub.Account.needsPlan() {
    if (billing.optBoolean("enforced") && billing.isNull("plan")) throw CloudStub.Refused(402, "plan_required", JSONObject().put("needs", "basic"))
}

internal fun CloudStub.billingRoutes() {
    route("GET", "plans") { r, _ -> JSONObject().put("play_account_id", "komin-${r.me.id}").put("plans", r.me.billing.get("plans")) }
    // Only a purchase token Play gave this account for this product turns a plan on.
    route("POST", "billing/google") { r, _ ->
        val (product, period) = sold[r.me]?.get(r.body.optString("purchase_token"))?.takeIf { it.first == r.body.optString("product_id") }
            ?: throw CloudStub.Refused(422, "invalid_purchase")
        setPlan(r.me, PLANS.first { it.getString("play_product") == product }.getString("key"), period)
        r.me.billing
    }
}
