/*
 * Shows a subscription dialog that starts with a preloader, fetches the subscription status once
 * in onStart, and then fills its content area with one of four layouts. The fetch runs in the
 * ViewModel's scope. Its answer goes to onResult, which either calls update or dismisses the
 * dialog. update reads PremiumManager.premiumData, picks a state, lets setView swap that state's
 * layout into the container, and then wires the buttons to the callbacks set on the fragment. Each
 * step re-checks isSafe because the fetch can finish after the fragment has left its activity.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.model.SubscriptionPopupModel

import java.text.DateFormat

import kotlinx.coroutines.launch

import kotlin.NoWhenBranchMatchedException

class SubsriptionPopup : DialogFragment() {

    /**
     * Holds the last state passed to setView and starts at STATE_LOADING, which setView pairs with
     * the no_subscription layout.
     */
    var state : Int = STATE_LOADING

    /**
     * Assigned in onStart, where its initialized flag makes the status fetch run only on the first
     * onStart of this instance.
     */
    lateinit var model : SubscriptionPopupModel

    /**
     * Run by buy_btn in every layout but the hold one; while it is null, a click only sends the
     * analytics event.
     */
    var onSubscribe : (() -> Unit)? = null
    /**
     * Run by subs_desc in the subscribed layout.
     */
    var onSubsSettings : (() -> Unit)? = null
    /**
     * Run by subs_desc in the hold layout.
     */
    var onSubsState : (() -> Unit)? = null

    //will check if current state is safe and can be modified or called DialogFragment's functions
    val isSafe
        get() = !isRemoving && context != null && activity != null && !isDetached && isAdded && view != null

    /**
     * Looked up on each access, since setView replaces the content and a button found earlier
     * would belong to the removed layout.
     */
    private val buyBtn get() = view?.findViewById<View?>(R.id.buy_btn)

    @SuppressLint("InflateParams")
    fun setView(state: Int){
        if (!isSafe) return
        val context = context ?: return

        val li = LayoutInflater.from(context)

        // The state is stored before the when, so an unknown value stays in state even though the
        // when then throws.
        this.state = state
        val layout = view?.findViewById<FrameLayout>(R.id.content)

        //get corresponding layout
        val inflated = when(this.state){
            STATE_LOADING -> li.inflate(R.layout.no_subscription, null)
            STATE_SUBSCRIBED -> li.inflate(R.layout.subscribed, null)
            STATE_UNSUBSCRIBED -> li.inflate(R.layout.unsubscribed, null)
            STATE_IDLE -> li.inflate(R.layout.subscription_hold, null)
            else -> throw NoWhenBranchMatchedException()
        }

        //apply to container
        layout?.removeAllViews()
        // -2 is WRAP_CONTENT for width and height, so the container takes the size of the inflated
        // layout.
        layout?.layoutParams = FrameLayout.LayoutParams(-2, -2)
        layout?.addView(inflated)

        // The preloader stays visible until the first setView, which covers the time the fetch is
        // running.
        view?.findViewById<View>(R.id.preloader)?.visibility = View.INVISIBLE

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        //remove default boarders for our own
        dialog.run {
            // Requested before the dialog receives its content, which a window feature request
            // requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            window?.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            window?.setGravity(Gravity.CENTER)
        }

        return dialog

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        return inflater.inflate(R.layout.subsription_container, container, false)
    }

    override fun onStart() {
        super.onStart()

        if (!::model.isInitialized)
        {
            model = ViewModelProvider(this).get(SubscriptionPopupModel::class.java)

            // isSafe is checked before launching and again after the suspending fetch, since the
            // fragment may be removed or detached while the fetch is pending.
            if (isSafe)
            {
                model.viewModelScope.launch {
                    val result = PremiumManager.fetchSubscriptionStatus()

                    if (isSafe)
                    {
                        // runOnUiThread hands the result to the UI thread, whichever thread the
                        // fetch resumes on.
                        requireActivity().runOnUiThread { onResult(result) }
                    }

                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the store clears the ViewModel, which cancels viewModelScope and any fetch
        // still in progress.
        viewModelStore.clear()

    }

    private fun onResult(result: String?){
        if (!isSafe) return

        // A null result matches PROFILE_UPDATED. Any text other than the two constants matches no
        // branch, so the dialog keeps showing its preloader.
        when(result)
        {

            SubsResult.PROFILE_UPDATED ->update()

            SubsResult.SUBS_UPDATED -> {
                XLog.e("SUBS UPDATED BUT NO PROFILE UPDATED. NO PROFILE?")

                XLog.e("TELL USER TO CONTINUE")
                requireActivity().runOnUiThread {
                    dismiss()
                }

            }

            SubsResult.NONE -> {
                XLog.e("NONE RESULTED, SOMETHING IS WRONG...")
                requireActivity().runOnUiThread {
                    dismiss()
                }
            }

        }

    }

    //update layout according to the subscription data
    fun update(){
        if (!isSafe) return
        val context = context ?: return

        //update if the user has premium
        if (PremiumManager.premiumData?.isPremium() == true)
        {
            //if on hold, show the hold layout
            if (PremiumManager.premiumData?.isOnHold() == true)
            {
                setView(STATE_IDLE)

                if (!AppData.instance.isTablet)
                {
                    // -2 makes the width WRAP_CONTENT and -1 makes the height MATCH_PARENT, so on
                    // phones the hold layout spans the screen height.
                    dialog?.window?.setLayout(-2, -1)
                }

                val subsBtn = view?.findViewById<View?>(R.id.subs_desc)
                subsBtn?.setOnClickListener { onSubsState?.invoke() }

            }
            else if (!(PremiumManager.premiumData?.isPremium() == true && PremiumManager.premiumData?.autoRenewing == false))
            {
                setView(STATE_SUBSCRIBED)

                view?.findViewById<TextView?>(R.id.status_premium)?.run {
                    // A missing expiry falls back to 0, which getDateString formats as the start
                    // of the epoch.
                    val millis = PremiumManager.premiumData?.expiryTimeMillis ?: 0L
                    // The string resource holds a _date_ placeholder that receives the formatted
                    // expiry date.
                    val reformatted = context.resources.getString(R.string.popup_subscription_withdraw)
                            .replace("_date_", getDateString(millis))

                    text = reformatted
                }

                //apply restore button
                buyBtn?.run {
                    // Here this is the button view from run. If it is not a Button, calling
                    // toString on the null text gives "null", so the event reads "null" rather
                    // than "none".
                    setOnClickListener {
                        //send event
                        sendButtonEvent((this as? Button)?.text.toString())

                        onSubscribe?.invoke()

                    }
                }

                val subsBtn = view?.findViewById<View?>(R.id.subs_desc)
                subsBtn?.setOnClickListener { onSubsSettings?.invoke() }

            }
            else
            {
                setView(STATE_UNSUBSCRIBED)

                view?.findViewById<TextView?>(R.id.status_premium)?.run {
                    val millis = PremiumManager.premiumData?.expiryTimeMillis ?: 0L
                    val reformatted = context.resources.getString(R.string.popup_subscription_expire)
                            .replace("_date_", getDateString(millis))

                    text = reformatted
                }

                //apply restore button
                buyBtn?.apply {
                    // Same wiring as the subscribed layout: the button text is sent as an event,
                    // then onSubscribe runs.
                    setOnClickListener {
                        //send event
                        sendButtonEvent((this as? Button)?.text.toString())

                        onSubscribe?.invoke()

                    }

                }

            }
        }

        else
        {
            //no subscription
            setView(STATE_LOADING)

            // Without premium, the no_subscription layout is shown. Its trial text is set only
            // when buy_btn exists, because the lookup sits inside this run.
            buyBtn?.run {

                view?.findViewById<TextView?>(R.id.trial_tf)?.let {
                    // When premiumProduct is missing, "???" replaces the _price_ placeholder.
                    it.text = context.getString(R.string.popup_subscription_trial).replace("_price_", PremiumManager.premiumProduct?.price ?: "???")
                }

                setOnClickListener {

                    sendButtonEvent((this as? Button)?.text.toString())

                    onSubscribe?.invoke()

                }

            }

        }

        //remove title if not tablet
        if (!AppData.instance.isTablet)
        {
            view?.findViewById<View?>(R.id.title)?.visibility = View.GONE
        }

    }

    fun getDateString(time : Long): String {

        // Without a context, the placeholder receives the fixed text "unknown date".
        val resources = context?.resources ?: return "unknown date"

        // DateFormat.format takes the boxed Long as milliseconds since the epoch and renders it in
        // the medium date style of the configuration's locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, resources.configuration.locale).format(time)
    }

    //send google analytics button event
    private fun sendButtonEvent(message: String?) { XLog.analytics(message ?: "none") }

    companion object {
        const val STATE_LOADING = 1
        const val STATE_SUBSCRIBED = 2
        const val STATE_UNSUBSCRIBED = 3
        const val STATE_IDLE = 4
    }

}

/**
 * What PremiumManager.fetchSubscriptionStatus answers: null once the premium state is fetched,
 * else an error text ("Unknown error" when the server named no subscription).
 */
object SubsResult {
    /**
     * Null, so a null fetch answer matches this constant in onResult's when.
     */
    val PROFILE_UPDATED: String? = null
    // Not answered by fetchSubscriptionStatus: it updates the subscription and the profile at once.
    const val SUBS_UPDATED = "subs_updated"
    const val NONE = "Unknown error"
}

/** The popup's log, kept through FabricManager's crash log. */
object XLog {
    fun e(message: String) = FabricManager.log(message)
    /**
     * Writes to the same log as e, so button events appear there alongside the error lines.
     */
    fun analytics(message: String) = FabricManager.log(message)
}
