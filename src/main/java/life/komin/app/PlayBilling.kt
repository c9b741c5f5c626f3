/*
 * Wraps the Play Billing client for subscription plans and exposes Compose state (products,
 * available, message, busy) that the UI can observe. connect must run first: it builds the client
 * and, once setup succeeds, loads details for three subscription products into products. price and
 * buy read those details through offer. Results from the Play purchase sheet come back through the
 * client listener into onPurchases, which, like restore, hands purchased subscriptions to claim so
 * Store can register each token. busy is set when buy or restore starts and cleared on their
 * failure, cancel or completion paths.
 */
package life.komin.app

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Google Play subscriptions.
 */
object PlayBilling {
    /**
     * Null until connect builds it; load returns, current reports no purchase, and buy and restore
     * show playNotReady while it is null.
     */
    private var client: BillingClient? = null
    /**
     * MainScope uses the main dispatcher, so state written inside launched blocks is written on
     * the main thread.
     */
    private val scope = MainScope()

    /** Product details from Play, by product id. */
    val products = mutableStateMapOf<String, ProductDetails>()
    /**
     * Null until setup reports back; true only for an OK setup result, false for any other result
     * or if building or starting the client throws.
     */
    var available by mutableStateOf<Boolean?>(null)
        private set
    var message by mutableStateOf<String?>(null)
    /**
     * Stays true after a billing sheet opens successfully, until onPurchases or claim clears it.
     */
    var busy by mutableStateOf(false)

    /** Connects once; if the client is already ready, only reloads the products. */
    fun connect(context: Context) {
        // An already connected client is reused and its product details refreshed; `return load()`
        // just returns Unit.
        if (client?.isReady == true) return load()
        try {
            val c =
                BillingClient.newBuilder(context.applicationContext)
                    .setListener { r, purchases -> onPurchases(r, purchases) }
                    .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build(),
                    )
                    .enableAutoServiceReconnection()
                    .build()
            // Stored before the connection finishes, but isReady stays false until setup succeeds,
            // so load and the purchase calls see the client while it is still connecting.
            client = c
            c.startConnection(
                object : BillingClientStateListener {
                    override fun onBillingSetupFinished(r: BillingResult) {
                        available = r.responseCode == BillingClient.BillingResponseCode.OK
                        if (available == true) {
                            load()
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        // Auto-reconnects.
                    }
                },
            )
        } catch (e: Throwable) {
            // If startConnection is what threw, client has already been assigned above.
            available = false
        }
    }

    private fun load() {
        val c = client ?: return
        val products = listOf("komin_basic", "komin_pro", "komin_promax")
        c.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    products.map {
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    },
                )
                .build(),
        ) { r, result ->
            if (r.responseCode == BillingClient.BillingResponseCode.OK) {
                // Entries are added or replaced by product id and never removed, so a product
                // absent from this reply keeps earlier details; a non-OK reply leaves the map
                // untouched.
                for (d in result.productDetailsList.orEmpty()) {
                    this.products[d.productId] = d
                }
            }
        }
    }

    /**
     * The offer for a plan: the plain base plan (no offer id), otherwise the
     * first offer on that base plan.
     */
    private fun offer(
        productId: String,
        basePlan: String,
    ): ProductDetails.SubscriptionOfferDetails? {
        val details = products[productId]
        // For base plan "monthly" with offers [trial offer with an offer id, plain entry with null
        // offer id], the plain entry wins; with only offer-bearing entries the first on that plan
        // is taken; null if the product is not loaded or no entry has that plan. price takes the
        // last pricing phase of this result, the price that follows any introductory phases.
        return details?.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlan && it.offerId == null }
            ?: products[productId]?.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlan }
    }

    /** Price Play is charging in this user's region and currency. */
    fun price(
        productId: String,
        basePlan: String,
    ): String? = offer(productId, basePlan)?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice

    /** Start the purchase. The result lands in [onPurchases]. */
    fun buy(
        activity: Activity,
        productId: String,
        basePlan: String,
        s: Str,
    ) {
        val c = client
        val details = products[productId]
        val planOffer = offer(productId, basePlan)
        // Stops before busy is set, so no state needs undoing here.
        if (c == null || details == null || planOffer == null) {
            message = s.playNotReady
            return
        }
        busy = true
        scope.launch {
            try {
                // Resolved inside the coroutine; a CloudException here means the billing sheet is
                // never opened.
                val accountId = Store.playAccountId()
                // Owned subscriptions are queried fresh from Play, and the sheet is launched from
                // inside that callback so the replacement decision uses current ownership.
                current { owned ->
                    val params =
                        BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(
                                listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .setOfferToken(planOffer.offerToken)
                                        .build(),
                                ),
                            )
                            .setObfuscatedAccountId(accountId)
                    // Switching from another plan replaces the old subscription at a prorated price.
                    if (owned != null && owned.products.firstOrNull() != productId) {
                        // Only applies when the owned subscription is a different product; buying
                        // another base plan of the same product sends no replacement parameters.
                        params.setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(owned.purchaseToken)
                                .setSubscriptionReplacementMode(
                                    BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE,
                                )
                                .build(),
                        )
                    }
                    // OK only means the sheet was shown; the purchase outcome arrives later
                    // through onPurchases, which clears busy.
                    val result = c.launchBillingFlow(activity, params.build())
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                        busy = false
                        message = s.playFailed
                    }
                }
            } catch (e: CloudException) {
                // Shows the server's message when there is one, otherwise the generic text.
                busy = false
                message = e.message ?: s.somethingWrong
            }
        }
    }

    /** The active Play subscription, if any. */
    private fun current(then: (Purchase?) -> Unit) {
        // Without a client the caller is told there is no owned subscription.
        val c = client ?: return then(null)
        c.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        ) { _, purchases ->
            then(purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    /** Claims every active Play subscription again. */
    fun restore(s: Str) {
        val c =
            client ?: run {
                message = s.playNotReady
                return
            }
        busy = true
        c.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        ) { _, purchases ->
            val active = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            // claim is skipped here, so busy must be cleared directly.
            if (active.isEmpty()) {
                busy = false
                message = s.nothingToRestore
            } else {
                claim(active, s)
            }
        }
    }

    private fun onPurchases(
        r: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // The listener gets no Str from a caller, so strings come from Store.ui.
        val strings = Store.ui
        when (r.responseCode) {
            // Pending purchases only set paymentPending and are not claimed; if every purchase is
            // pending, claim gets an empty list and just clears busy, leaving that message shown.
            BillingClient.BillingResponseCode.OK ->
                claim(
                    (purchases ?: emptyList()).also { list ->
                        if (list.any { it.purchaseState == Purchase.PurchaseState.PENDING }) {
                            // Payment is still pending.
                            message = strings.paymentPending
                        }
                    }.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED },
                    strings,
                )
            // A cancelled sheet clears busy without setting any message.
            BillingClient.BillingResponseCode.USER_CANCELED -> busy = false
            else -> {
                busy = false
                message = strings.playFailed
            }
        }
    }

    private fun claim(
        purchases: List<Purchase>,
        strings: Str,
    ) {
        // Nothing to send to the server; busy is still cleared so the UI does not stay locked.
        if (purchases.isEmpty()) {
            busy = false
            return
        }
        scope.launch {
            try {
                // Each active purchase is claimed in turn.
                for (p in purchases) {
                    // Claims run one at a time in list order; a CloudException stops the loop, so
                    // later purchases in the list are not claimed.
                    Store.claimGoogle(p.products.first(), p.purchaseToken)
                }
                // The plan name comes from Store.billing after all claims, not from the purchases
                // themselves.
                message = strings.planActive(strings.planName(Store.billing.plan))
            } catch (e: CloudException) {
                // A status of 0 is shown as cantReachServer; any other status shows the server
                // message or the generic text.
                message =
                    if (e.status == 0) strings.cantReachServer else e.message ?: strings.somethingWrong
            } finally {
                // Runs after success or a caught CloudException, so busy never stays set after a
                // claim attempt.
                busy = false
            }
        }
    }
}
