/*
 * Keeps one subscription's premium state for the app. initialize builds a billing client and waits
 * for its setup callback. It then fills premiumData from the current purchase when auth is valid,
 * or otherwise from a JSON cache in shared preferences. launchBillingFlow2 starts a purchase and
 * suspends on pendingResult until purchasesListener reports back. fetchSubscriptionStatus asks the
 * server and rewrites premiumData and its cache. initialize must run first, because billingClient
 * and sprefs are lateinit.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNoAuthSubscriptionResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SubscriptionResponse
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.misc.Suspender
import json.JsonCodec
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object PremiumManager {
    class PremiumData(
        val active: Boolean = false, val autoRenewing: Boolean, val startTimeMillis: Long, val expiryTimeMillis: Long
    ) {
        /**
         * True only when the record is active and the current time has not passed
         * expiryTimeMillis.
         */
        fun isPremium() = active && !isExpired()

        fun isExpired() = !active || System.currentTimeMillis() > expiryTimeMillis

        /**
         * An active record whose expiry comes before its start counts as on hold, e.g. start 2000
         * and expiry 1000.
         */
        fun isOnHold() = active && (expiryTimeMillis < startTimeMillis)
    }

    private lateinit var billingClient: BillingClient
    private var skuDetails: SkuDetails? = null
    /** The subscription product and its id, as the subscription popup and its store link read them. */
    val premiumProduct get() = skuDetails
    val SKU_SUBSCRIPTION get() = skuDetails?.sku
    private var purchase: Purchase? = null
    var premiumData: PremiumData? = null
    /**
     * Shared by launchBillingFlow2, which waits on it, and purchasesListener, which completes it
     * with a billing response code.
     */
    private var pendingResult: Suspender<Int>? = null

    fun logPremiumState() {
        premiumData?.let {
            println("~subs_active:${it.active}")
            println("~subs_premium:${it.isPremium()}")
            println("~subs_autorenewing:${it.autoRenewing}")
            println("~subs_is_expired:${it.isExpired()}")
            println("~subs_is_onhold:${it.isOnHold()}")
        } ?: run {
            println("~subs:no data")
        }
    }

    private lateinit var sprefs: SharedPreferences
    private const val cacheKey = "sprefs_premium_cache"

    /**
     * Reading sprefs here throws if initialize has not yet assigned it. A null premiumData removes
     * the key, so a later unauthenticated initialize reads null rather than stale data.
     */
    fun savePremiumCache() {
        val pd = premiumData
        val spref = sprefs

        // cache any premium data found
        if (pd != null) {
            spref.edit().putString(cacheKey, JsonCodec().toJson(pd)).apply()
        } else {
            spref.edit().remove(cacheKey).apply()
        }
    }

    /**
     * Only a USER_CANCELED response completes pendingResult, and that code becomes the return
     * value of launchBillingFlow2. It throws if no flow is waiting.
     */
    private val purchasesListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                val pr = pendingResult ?: throw IllegalStateException("pendingResult missing")
                pr.setResult(BillingResponseCode.USER_CANCELED)
            } else {
            }
        }

    suspend fun initialize(context: Context) {
        val initializer = Suspender<SkuDetails>()

        // If building the client throws, initialize returns here, leaving skuDetails, sprefs and
        // premiumData unassigned.
        billingClient = try {
            BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases().build()
        } catch (e: Exception) {
            return
        }

        val bc = billingClient

        bc.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Setup completion resumes the wait with null, so skuDetails is null after
                // initialize whatever the billing result was.
                initializer.setResult(null)
            }

            override fun onBillingServiceDisconnected() {

            }
        })

        // Suspends initialize until onBillingSetupFinished fires.
        skuDetails = initializer.waitForResult()

        // sharedPrefs now exists
        sprefs = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
        val sp = sprefs

        // remove the no_auth_subs entry
        if (sp.contains("no_auth_subs")) {
            sp.edit().remove("no_auth_subs").apply()
        }

        // With valid auth, premium data is derived from the purchase, and autoRenewing is taken
        // from isAutoRenewing. Expiry is purchaseTime plus one calendar month; Calendar clamps to
        // the month's end, so a Jan 31 purchase expires on the last day of February.
        if (AuthManager.instance.hasValidAuth) {
            // fetch / cache sub data
            purchase?.let {
                val active = it.isAutoRenewing
                val create = it.purchaseTime

                val calendar = Calendar.getInstance()
                calendar.time = Date(it.purchaseTime)
                calendar.add(Calendar.MONTH, 1)
                val expire = calendar.time.time

                premiumData = PremiumData(true, active, create, expire)
                logPremiumState()
            } ?: run {
                premiumData = null
            }
            savePremiumCache()
        } else {
            // read sub data from cache
            premiumData = if (sp.contains(cacheKey)) {
                val pds = sp.getString(cacheKey, "no_cache")
                JsonCodec().fromJson(PremiumData::class.java, pds) as PremiumData?
            } else {
                null
            }

            logPremiumState()
        }
    }

    suspend fun launchBillingFlow2(activity: Activity): Int {
        // Without product details no flow is launched, and the caller gets ITEM_UNAVAILABLE.
        val sku = skuDetails ?: return BillingResponseCode.ITEM_UNAVAILABLE

        val skuDetailsList = ArrayList<SkuDetails?>()
        skuDetailsList.add(sku)

        if (skuDetailsList.isEmpty()) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }

        if (skuDetailsList.contains(null)) {
            throw IllegalArgumentException("SKU cannot be null.")
        }

        val params = BillingFlowParams.newBuilder().setSkuDetails(sku).build()

        // Cancels any earlier waiting flow before replacing it, so only the newest caller is left
        // waiting for the listener.
        pendingResult?.cancel()

        val pr = Suspender<Int>()
        pendingResult = pr

        // A failed launch returns its own code at once. Otherwise the call suspends until the
        // listener sets a result, and ERROR is returned if that result is null.
        val result = billingClient.launchBillingFlow(activity, params)
        if (result.responseCode != BillingResponseCode.OK) {
            return result.responseCode
        }

        return pendingResult?.waitForResult() ?: BillingResponseCode.ERROR
    }

    /**
     * Returns null on success or an error text on failure. Unlike initialize, this checks authType
     * rather than hasValidAuth.
     */
    suspend fun fetchSubscriptionStatus(): String? {
        val pt = purchase?.purchaseToken

        if (AuthManager.authType != AuthManager.AuthType.NONE) {
            // The server's answer replaces premiumData and its cache, and a missing
            // android_subscription clears both.
            val cr = NetworkManager.updateSubscription(pt) as SubscriptionResponse
            if (cr.error != null) {
                return cr.error_text
            }

            val rsa = cr.subscriptions?.android_subscription
            if (rsa != null) {
                premiumData = PremiumData(rsa.active, rsa.autoRenewing, rsa.startTimeMillis, rsa.expiryTimeMillis)
                savePremiumCache()
                return null
            }
            premiumData = null
            savePremiumCache()
            return null
        } else {
            // Without a purchase token there is nothing to look up, so no request is made and no
            // error is reported.
            if (pt == null) {
                // return no error
                return null
            }
            val cr = NetworkManager.getNoAuthSubscription(pt) as GetNoAuthSubscriptionResponse

            if (cr.error != null) {
                return cr.error_text
            }

            val rsa = cr.android_subs_token

            if (rsa != null) {
                premiumData = PremiumData(
                    true, rsa.autoRenewing, rsa.startTimeMillis, rsa.expiryTimeMillisLong
                )
                savePremiumCache()
                return null
            }
            // A token error is returned without changing premiumData or the cache.
            if (cr.android_subs_token_error != null) // dont save error token
            {
                return cr.android_subs_token_error
            }
        }
        // Reached only when an unauthenticated response carries neither a token nor a token error.
        return "Unknown error"
    }
}
