/*
 * Builds a pack selector screen. It inflates a layout, confirms that every required view exists
 * and wraps them in a binding. It then sets up the list, the buttons and a view model whose pack
 * fetch runs on a background dispatcher. It can also open a pack preview sheet from a path string.
 * The binding must be assigned before setupViews runs, because setupViews reads it and assigns the
 * model. packPreview and pendingPackData are shared across showPack calls: each call replaces the
 * preview and uses up any pending state.
 */
package app.selector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.CallbackFunction
import app.callbacks.ListUpdateCallback
import app.callbacks.ResponseDispatcher
import app.callbacks.ToggleClickListener
import app.game.callbacks.ScreenUpdateCallback
import app.home.rows.MenuActionHandler
import app.home.rows.PackAdapter
import app.home.rows.PaymentActivity
import app.home.rows.StoreFragment
import app.main.MainActivity
import app.packs.DialogHelper
import app.packs.DialogHelper.PackPreviewState
import app.packs.DialogHelper.PackType
import app.picker.ColorPickListener
import app.screens.MainActivity2
import app.selector.model.PacksModel
import app.selector.model.RecommFetchCoroutine
import app.settings.AppSettings
import app.ui.PackViewBinding
import app.ui2.DialogView
import puzzle.support.GalleryCatalog
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter.PreviewMode

import kotlin.jvm.internal.Ref.ObjectRef

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FilterFragment: Fragment() {
    /**
     * Assigned in A() before setupViews reads it. As a lateinit property, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: PackViewBinding
    val items = ArrayList<Any>()

    lateinit var model: PacksModel
    lateinit var presenter: PackAdapter
    lateinit var adapter: MainActivity
    lateinit var settings: PaymentActivity
    var imageLoader: StoreFragment? = null
    lateinit var analytics: MainActivity2
    lateinit var downloadState: MenuActionHandler
    /**
     * The preview sheet currently on screen. showPack detaches it before creating a replacement,
     * so only one is attached at a time.
     */
    var packPreview: DialogHelper? = null
    /**
     * When set, the next showPack displays this state instead of building a fresh one and then
     * clears it, so it is used at most once.
     */
    var pendingPackData: PackPreviewState? = null

    // Wraps a function so it can be registered as a LiveData observer.
    class FunctionObserver(
        private val callback: ResponseDispatcher
    ) : Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {
        /**
         * Exposes the wrapped dispatcher so that equals can compare two adapters by their callback
         * rather than by identity.
         */
        override val functionDelegate get() = callback

        override fun onChanged(value: Any?) {
            callback.invoke(value)
        }

        /**
         * Two observers are equal when both implement both interfaces and wrap an equal callback.
         * hashCode below uses the same callback, so equal observers hash alike.
         */
        override fun equals(other: Any?) = other is Observer<*> &&
                other is kotlin.jvm.internal.FunctionAdapter &&
                callback == other.functionDelegate

        override fun hashCode() = callback.hashCode()
    }



    /**
     * Configures the list, buttons, title and retry area, then creates the model, subscribes to
     * its packs and starts the fetch. The fragment is passed in explicitly, and its binding must
     * already be set.
     */
    fun setupViews(fragment: FilterFragment) {
        val layoutManager = LinearLayoutManager(1)
        with(fragment.viewBinding.recyclerView) {
            setLayoutManager(layoutManager)
            itemAnimator = DefaultItemAnimator()
            // A cache size of 0 keeps no off-screen item views in the view cache. setHasFixedSize
            // tells RecyclerView that adapter changes do not alter its own size.
            setItemViewCacheSize(0)
            setHasFixedSize(true)
        }
        fragment.viewBinding.closeButton.setOnClickListener(ViewClickDispatcher(2, fragment))
        fragment.viewBinding.retryButton.setOnClickListener(ToggleClickListener(3, fragment))
        fragment.viewBinding.titleText.text =fragment.viewBinding.titleText.context.getString(R.string.title_viewer)
        // INVISIBLE hides the retry area but keeps its space in the layout, unlike GONE.
        fragment.viewBinding.retryLayout.visibility= View.INVISIBLE

        fragment.model = androidx.lifecycle.U_2.a(fragment).a(PacksModel::class.java)
        // The observer is registered before the fetch is launched. Each packs value is passed to
        // the dispatcher through FunctionObserver.onChanged.
        fragment.model.packs.observe(fragment.o(), FunctionObserver(ResponseDispatcher(2, fragment)))
        fragment.model.query = PacksModel.Query(0)
        // The query and loading flag are set before the launch, because the coroutine is handed
        // this model and starts only afterwards.
        fragment.model.loading = true

        // The fetch runs on the Default dispatcher's background threads. It is tied to
        // viewModelScope, so it is cancelled when the model is cleared.
        fragment.model.viewModelScope.launch(
            Dispatchers.Default,
            block = RecommFetchCoroutine(fragment.model, null)
        )
    }

    /**
     * Inflates without attaching to the parent, then looks up each required view in a fixed order.
     * It builds the binding only if all of them exist.
     */
    override fun A(inflater: LayoutInflater, group: ViewGroup?): View {
        val inflatedRoot = inflater.inflate(
            R.layout.activity_selector_fragment,
            group,
            false
        )

        // ID of the view currently looked up, reported if it is missing
        var missingId = R.id.close_button
        // Before each lookup, missingId is moved to that view's ID. On failure it therefore names
        // the first absent view; for example, a missing retry_button is reported even if
        // retry_text is also missing.
        val id = inflatedRoot.findViewById<Button>(R.id.close_button)
        if (id != null) {
            missingId = R.id.content_layout
            // This view, content_title and pack_preview_image must be present, but they are not
            // passed into the binding.
            val button = inflatedRoot.findViewById<LinearLayout>(R.id.content_layout)
            if (button != null) {
                missingId = R.id.content_title
                val caption = inflatedRoot.findViewById<TextView>(R.id.content_title)
                if (caption != null) {
                    missingId = R.id.title_text
                    val tv = inflatedRoot.findViewById<TextView>(R.id.title_text)
                    if (tv != null) {
                        missingId = R.id.pack_preview_image
                        val view = inflatedRoot.findViewById<ImageView>(R.id.pack_preview_image)
                        if (view != null) {
                            missingId = R.id.recycler_view
                            val rv = inflatedRoot.findViewById<RecyclerView>(R.id.recycler_view)
                            if (rv != null) {
                                missingId = R.id.loading_progress_bar
                                val progress = inflatedRoot.findViewById<ProgressBar>(R.id.loading_progress_bar)
                                if (progress != null) {
                                    missingId = R.id.retry_button
                                    val b = inflatedRoot.findViewById<Button>(R.id.retry_button)
                                    if (b != null) {
                                        missingId = R.id.retry_layout
                                        val retryLayout =
                                            inflatedRoot.findViewById<LinearLayout>(R.id.retry_layout)
                                        if (retryLayout != null) {
                                            missingId = R.id.retry_text
                                            val textView =
                                                inflatedRoot.findViewById<TextView>(R.id.retry_text)
                                            if (textView != null) {
                                                // The root is cast to ConstraintLayout, which throws
                                                // ClassCastException if the layout's root is any
                                                // other type.
                                                viewBinding = PackViewBinding(
                                                    inflatedRoot as ConstraintLayout,
                                                    id,
                                                    tv,
                                                    rv,
                                                    progress,
                                                    b,
                                                    retryLayout,
                                                    textView
                                                )

                                                // If the root has already been laid out with no
                                                // layout pending, setup happens now. Otherwise it
                                                // waits for the next layout pass.
                                                if (inflatedRoot.isLaidOut && !inflatedRoot.isLayoutRequested) {
                                                    setupViews(this)
                                                } else {
                                                    // Set up the views once the first layout pass is done
                                                    inflatedRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                                            // The listener removes itself first, so setupViews
                                                            // runs once rather than on every later layout
                                                            // change.
                                                            v.removeOnLayoutChangeListener(this)
                                                            setupViews(this@FilterFragment)
                                                        }
                                                    })
                                                }
                                                return viewBinding.root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The exception message uses the resource name
        // of missingId.
        val resourceName = inflatedRoot.resources.getResourceName(missingId)
        (throw NullPointerException("Missing required view with ID: $resourceName")
                as Throwable)
    }

    override fun B() {
        U =true
        n().a()
    }

    /**
     * Opens a preview for a path of the form uid or uid/index. For example, "abc/3" gives uid
     * "abc" and index 3, while "abc" gives index 0.
     */
    fun showPack(path:String) {
        val str = path.split("/")
        val uid = str.get(0)
        // Only exactly two segments yield an index, so "a/b/c" gives 0. A non-numeric second
        // segment makes parseInt throw NumberFormatException.
        val loadAtUnitIndex = if (str.size ==2) Integer.parseInt(str.get(1)) else 0
        packPreview?.let { DialogView.detach(it) }

        val displaySize = GalleryCatalog.getDisplaySize(L())
        val screenHeight = displaySize.y.toFloat()

        // Worked example: with a screen height of 1000 and compact layout on, height is 950. The
        // width is then 950 × 1.1666666 × 1.15 ≈ 1274.58, which truncates to 1274.
        val sheetPadding = if (AppSettings.instance.compactLayout) 0.95f else 1.0f
        val height = (screenHeight * sheetPadding).toInt()
        val width = (height * 1.1666666f * 1.15f).toInt()

        val root = M() as ConstraintLayout
        packPreview = DialogHelper(L())
        packPreview!!.setSize(width, height)

        // The mode sits in a mutable holder so that PackPreviewCallback shares the same reference.
        // It starts as SELECTOR and is used as the fresh state's footer type.
        val mode = ObjectRef<PreviewMode>()
        mode.element = PreviewMode.SELECTOR

        // True when the uid is not downloaded yet. It becomes needsDownload in the fresh state.
        val hasUid = !DownloadManager.isUidDownloaded(uid)

        // All handlers are wired before the first update and before show. onPremium may be null,
        // since imageLoader is nullable.
        packPreview?.onPlay = ScreenUpdateCallback(2, this)
        packPreview?.onAuth = SelectorFragment2(1, this)
        packPreview?.onDismiss = TouchDownAction(2, this)
        packPreview?.onFav = ListUpdateCallback(3, this)
        packPreview?.onUnfav = CallbackFunction(2, this)
        packPreview?.onDownload = ColorPickListener(2, this)
        packPreview?.onPremium = imageLoader

        // Pending state, if any, takes priority over a fresh REGULAR, active state built from the
        // uid.
        val pending = pendingPackData
        if (pending != null) {
            packPreview?.update(pending)
        } else {
            val data = PackPreviewState()
            data.packType = PackType.REGULAR
            data.uid = uid
            data.needsDownload = hasUid
            data.isActive = true
            data.footerType = mode.element
            packPreview?.update(data)
        }
        packPreview?.setSize(width, height)
        packPreview?.onPackData = PackPreviewCallback(this, mode, loadAtUnitIndex, 0)
        val packData = PackPreviewState()
        packData.uid =uid
        // The sheet is added to the fragment's root view and shown. It then receives a further
        // state with only the uid set.
        root.addView(packPreview)
        packPreview?.show()
        packPreview?.update(packData)

        // Cleared so the next call builds fresh state unless new pending data is supplied.
        pendingPackData = null
    }
}
