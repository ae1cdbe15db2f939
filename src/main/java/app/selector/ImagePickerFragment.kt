/*
 * Lists the user's own images, takes an image picked through an activity result, loads it in the
 * background and crops it in an overlay, and also shows a pack preview popup. G runs
 * setupListeners only when isFragmentReady holds, and that wiring happens once per inflated view.
 * setupAdapter fills the list from DownloadManager's user images. A result with request code 899
 * stores the picked Uri and starts loadAndCrop, which launches LoadImageCoroutine on the model's
 * scope. showCropView places a crop overlay over a bitmap, and drawCroppedBitmap renders a
 * fractional rectangle of one bitmap into another.
 */
package app.selector

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.blitz.FooterClickListener
import app.blitz.PickerClickListener
import app.blitz.PopupDismissAction
import app.callbacks.ButtonClickDispatcher
import app.callbacks.ResultDispatcher
import app.concurrency.DispatcherHolder
import app.game.callbacks.ScreenUpdateCallback
import app.packs.DialogHelper
import app.packs.PackListHost
import app.selector.actions.BackNavigationAction
import app.selector.actions.FeatureHandler
import app.selector.actions.SelectionResultHandler
import app.selector.model.EmptyTagSlidingUpModel
import app.settings.AppSettings
import app.support.CoroutineLauncher
import app.ui.CropBinding
import app.ui.callbacks.PackListCallback
import app.ui2.DialogView
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import app.picker.DownloadPickerAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import puzzle.support.GalleryCatalog

/**
 * ImagePickerFragment — list of the user's own images plus a crop overlay
 * for newly picked ones.
 */
class ImagePickerFragment : Fragment() {

  override fun A(
    inflater: LayoutInflater,
    group: ViewGroup?,
  ): View {
    val rootView = inflater.inflate(com.minotec.net.puzzleplus.R.layout.fragment_crop, group, false)
    viewBinding = CropBinding.bind(rootView)
    // The flag is reset on every inflation so that setupListeners wires the new binding's views
    // again.
    listenersAttached = false
    return viewBinding.root
  }

  // Guard flags
  var listenersAttached = false
  lateinit var viewBinding: CropBinding

  // Data
  lateinit var model: EmptyTagSlidingUpModel
  lateinit var adapter: DownloadPickerAdapter
  var pickedUri: Uri? = null
  /**
   * setupAdapter copies this into each new adapter's selectionMode.
   */
  var multiSelect = false

  var loader: BackNavigationAction? = null
  var cropper: SelectionResultHandler? = null
  var rotator: FeatureHandler? = null
  var pendingCode = 0

  override fun G() {
    U = true
    // If the readiness check fails, nothing is wired by this call; setupListeners runs only from a
    // call that passes it.
    if (!isFragmentReady()) return
    setupListeners()
  }

  override fun B() {
    U = true
    n().a()
  }

  override fun w(requestCode: Int, resultCode: Int, data: Intent?) {
    super.w(requestCode, resultCode, data)
    // Only request code 899 is handled, and a result without data returns before pickedUri
    // changes.
    if (requestCode == 899) {
      val uri = data?.data ?: return
      // The Uri is kept even when the readiness checks below stop the load.
      pickedUri = uri
      if (
        !isFragmentReady() ||
        f() == null ||
        W == null
      ) return
      loadAndCrop()
    }
  }

  // ── Crop ──────────────────────────────────────────────────────────────────

  /** Shows the progress bar and loads the picked image URI in the background. */
  private fun loadAndCrop() {
    if (!isFragmentReady()) return
    val session = f() ?: return
    val root = W ?: return
    val progress = root.findViewById<View>(com.minotec.net.puzzleplus.R.id.A)
    progress?.visibility = View.VISIBLE
    progress?.bringToFront() // ← move to very top of z-order
    W ?: return
    // On the path from w, pickedUri was just set, so the non-null assertion holds there. The
    // coroutine also receives the progress view, which may be null.
    CoroutineLauncher.launch(androidx.lifecycle.S_2.a(model), DispatcherHolder.background, null, LoadImageCoroutine(session, pickedUri!!, this@ImagePickerFragment, progress, null), 2)
  }

  // ── UI wiring ─────────────────────────────────────────────────────────────

  /** Wires the button click listeners and the image list, then launches the refresh coroutine. */
  private fun setupListeners() {
    // Guard so listeners, the model and the refresh coroutine are set up only once per view even if
    // this runs again.
    if (listenersAttached) return
    listenersAttached = true
    // The model's scope runs both the refresh coroutine below and the delete coroutine that
    // ClickDispatcher type 4 starts from the delete button.
    model = androidx.lifecycle.U_2.a(this).a(EmptyTagSlidingUpModel::class.java)
    viewBinding.footerButton.setOnClickListener(FooterClickListener(3, this))
    viewBinding.pickerButton.setOnClickListener(PickerClickListener(4, this))
    viewBinding.listActionButton.setOnClickListener(ViewClickDispatcher(4, this))
    viewBinding.extraButton.setOnClickListener(ButtonClickDispatcher(5, this))
    viewBinding.deleteButton.setOnClickListener(ClickDispatcher(4, this))
    val layoutManager = LinearLayoutManager(1)
    viewBinding.imageList.setLayoutManager(layoutManager)
    viewBinding.imageList.setItemAnimator(androidx.recyclerview.widget.g_2())
    viewBinding.imageList.setItemViewCacheSize(0)
    viewBinding.imageList.setHasFixedSize(true)
    viewBinding.emptyView.setVisibility(View.INVISIBLE)
    CoroutineLauncher.launch(
      androidx.lifecycle.S_2.a(model), DispatcherHolder.background, null,
      RefreshAfterInitCoroutine(this@ImagePickerFragment, null), 2,
    )
  }

  /** True when all prerequisites for accessing views are met. */
  fun isFragmentReady(): Boolean =
    !D && h() != null && f() != null && !R && s() && W != null

  companion object {
    /**
     * rect holds fractions of the source size. The source is shifted so the rect's top-left lands
     * at the origin, then scaled so the rect's height fills the target height. For a source 1000
     * wide and 800 tall with rect left 0.1, top 0.25 and bottom 0.75, the shift is (-100, -200).
     * For a target 200 high the scale is 200 / 400 = 0.5. Width uses the same scale, so anything
     * past the target's edges is clipped.
     */
    fun drawCroppedBitmap(fragment: ImagePickerFragment, source: Bitmap, target: Bitmap, rect: RectF) {
      val c = Canvas(target)
      var m = Matrix()
      val x = rect.left * source.width; val y = rect.top * source.height
      m.postTranslate(-x, -y)
      val scale = target.height / ((rect.bottom - rect.top) * source.height)
      m.postScale(scale, scale)
      val paint = Paint(); paint.isAntiAlias = true; paint.isFilterBitmap = true
      // Fills the whole target opaque with the channels of the black color resource, so areas the
      // scaled source does not cover keep that color.
      c.drawARGB(255, Color.red(fragment.m().getColor(com.minotec.net.puzzleplus.R.color.black)), Color.green(fragment.m().getColor(com.minotec.net.puzzleplus.R.color.black)), Color.blue(fragment.m().getColor(com.minotec.net.puzzleplus.R.color.black)))
      c.drawBitmap(source, m, paint)
    }

    fun setupAdapter(fragment: ImagePickerFragment) {
      if (!fragment.isFragmentReady()) return
      // Copying into a new list gives the adapter and the emptiness check below the same snapshot.
      val items = ArrayList(DownloadManager.getUserImages())
      val adapter = DownloadPickerAdapter(
        fragment.W?.measuredWidth ?: 0,
        fragment.K(),
        items,
        PackListCallback(3, fragment),
      )
      fragment.adapter = adapter
      adapter.selectionMode = fragment.multiSelect
      adapter.h()
      // An empty list shows the empty view and disables the list action button at half opacity;
      // otherwise the button is enabled at full opacity.
      if (items.isNotEmpty()) {
        fragment.viewBinding.emptyView.setVisibility(View.INVISIBLE)
        fragment.viewBinding.listActionButton.setClickable(true)
        fragment.viewBinding.listActionButton.setAlpha(1f)
      } else {
        fragment.viewBinding.emptyView.setVisibility(View.VISIBLE)
        fragment.viewBinding.listActionButton.setClickable(false)
        fragment.viewBinding.listActionButton.setAlpha(0.5f)
      }
      fragment.viewBinding.imageList.setAdapter(fragment.adapter)
      fragment.W?.findViewById<View>(com.minotec.net.puzzleplus.R.id.A)?.setVisibility(View.INVISIBLE)
    }

    /** Creates and displays the crop overlay for a picked bitmap. */
    fun showCropView(fragment: ImagePickerFragment, bitmap: Bitmap) {
      val ctx = fragment.h() ?: return
      val root = fragment.W ?: return
      if (!fragment.isFragmentReady()) return
      // The overlay is sized to W's measured width and height and added to W, and that cast
      // requires W to be a ConstraintLayout.
      val packList = PackListHost(ctx, bitmap, root.measuredWidth, root.measuredHeight)
      (fragment.W as ConstraintLayout).addView(packList)
      // Crop results go to ScreenUpdateCallback, and rotation goes to RotateBitmapTask, which
      // receives both the bitmap and the overlay.
      packList.setOnCrop(ScreenUpdateCallback(3, fragment))
      packList.setOnRotate(RotateBitmapTask(fragment, bitmap, packList))
      packList.show()
    }
  }

  // ── Preview overlay ───────────────────────────────────────────────────────────────

  var previewView: DialogHelper? = null
  // Saved preview state; applied once by the next showPackPreview call
  var previewParams: DialogHelper.PackPreviewState? = null

  fun showPackPreview(pack: GetPacksResponse.PackData, position: Int) {
    // Any preview that is already open is dismissed before a new one is created.
    previewView?.let { DialogView.dismiss(it) }

    val screenHeight = GalleryCatalog.getDisplaySize(L()).y
    // Height is the display height, cut to 95% in compact mode. Width is that height times
    // 1.1666666, and times 1.15 more when there is more than one user image. For a 2000 px display
    // in compact mode with two images, the preview is 1900 high and 1900 × 1.1666666 × 1.15 ≈ 2549
    // wide. Non-compact with one image gives 2000 by 2333.
    val heightFactor = if (AppSettings.instance.compactMode) 0.95f else 1.0f
    val previewHeight = (screenHeight * heightFactor).toInt()
    val multiSelectWidthFactor = 1.15f
    val baseWidthFactor = 1.1666666f
    val widthFactor = if (DownloadManager.getUserImages().size > 1) multiSelectWidthFactor else 1.0f
    val previewWidth = (previewHeight * baseWidthFactor * widthFactor).toInt()

    val root = M() as ConstraintLayout
    previewView = DialogHelper(L())
    previewView!!.setPreviewSize(previewWidth, previewHeight)
    val playable = false
    val deletable = false
    val mode = PackPreviewFooter.Mode.SELECTOR

    previewView?.setOnPlay(ResultDispatcher(6, this))
    previewView?.setOnDismiss(PopupDismissAction(1, this))

    val existingState = previewParams
    if (existingState != null) {
      // Reuse the saved state
      previewView?.applyState(existingState)
    } else {
      // No saved state — build a default one
      previewView?.applyState(
        DialogHelper.PackPreviewState().apply {
          source = DialogHelper.SourceType.USER_IMAGES
          this.pack = pack
          this.position = position
          isPlayable = playable
          isDeletable = deletable
          this.mode = mode
        }
      )
    }

    root.addView(previewView)
    previewView?.show()
    // Clearing the saved state means it applies only to this preview, and later calls build the
    // default state again.
    previewParams = null
  }

}
