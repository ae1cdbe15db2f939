/*
 * Lets the user keep their own photos as a playable image pack: it lists the saved user images
 * five per row, adds new ones from the gallery, and deletes selected ones in an edit mode. Setup
 * runs once in onStart, which refreshes the image store on a background coroutine and then calls
 * showContent to build the adapter. Adding and deleting both rebuild the list the same way and
 * pass keys such as ~my_images to onCatUpdate. A gallery pick flows from onActivityResult to
 * showEditor. Its crop callback reloads the picked URI at full size, rotates it by curRotation and
 * renders three sizes through doCrop. Tapping an image outside edit mode opens showPackPreview,
 * and the preview's state is kept across a play action in lastPreviewState.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.UserImagesAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.UserImagesViewHolder
import com.minotec.net.puzzleplus.selectorScreen.model.UserImagesModel
import com.minotec.net.puzzleplus.selectorScreen.view.KeyHoleOverlay
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import com.minotec.net.puzzleplus.selectorScreen.view.popup.UserImageEditor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.io.FileUtils

import kotlin.math.max

/**
 * The root of the inflated layout must be a ConstraintLayout, because showEditor and
 * showPackPreview cast requireView() to one to add their popups.
 */
class UserImagesFragment : Fragment() {
    /**
     * Callbacks set by the owner and only called through ?.invoke, so a callback left null makes
     * that action do nothing.
     */
    var onBack: (() -> Unit)? = null
    var onCatUpdate: ((String) -> Unit)? = null
    var onSubscribe:(() -> Unit)? = null
    var onPlay: ((GameDataLoader.GameData) -> Unit)? = null
    /**
     * Guards the one-time wiring in onStart, which would otherwise rerun the setup and the store
     * refresh every time the fragment starts again.
     */
    var inited:Boolean = false
    lateinit var model: UserImagesModel
    var adapter: UserImagesAdapter? = null
    /**
     * Number of quarter turns chosen in the editor. onRotate increments it and onCrop rotates the
     * full-size bitmap by curRotation * 90 degrees, so both read the same count. showEditor resets
     * it to 0 for each new image.
     */
    var curRotation:Int = 0
    /**
     * URI of the picked gallery image, kept so the crop step can reload the unscaled original; it
     * is cleared after the three sizes are saved.
     */
    var galeryUri: Uri? = null
    /**
     * True while checkboxes are shown; the adapter click callback uses it to choose between
     * toggling a selection and opening the preview.
     */
    var editMode:Boolean = false
    var packPreview:PackPreviewView? = null
    /**
     * Preview state captured when play is pressed, applied by the next showPackPreview instead of
     * a fresh state and then discarded.
     */
    var lastPreviewState: PackPreviewView.State? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tab_user_images, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the store clears UserImagesModel, which cancels its viewModelScope, so pending
        // refresh, delete or save coroutines stop with the fragment.
        this.viewModelStore.clear()
    }

    override fun onStart() {
        super.onStart()

        // isSafe ensures that the requireView and requireActivity calls below will not throw.
        if(!inited && isSafe()) {
            inited = true

            val ctx = context
            model = ViewModelProvider(this).get(UserImagesModel::class.java)

            requireView().findViewById<Button>(R.id.back_btn).setOnClickListener {
                onBack?.invoke()
            }

            requireView().findViewById<Button>(R.id.add_btn).setOnClickListener {
                // Without premium only one image is allowed: once any user image exists, the
                // button sends the user to subscribe instead of the picker.
                if(DownloadManager.getUserImages().isNotEmpty() && PremiumManager.premiumData?.isPremium() != true) {
                            onSubscribe?.invoke()
                }else if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // This fragment does not override the permission result, so the picker opens
                    // only on a later tap once permission has been granted.
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1000
                    )
                } else {
                    requireView().findViewById<FrameLayout>(R.id.no_images).visibility = View.INVISIBLE
                        val photoPickerIntent =
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        try {
                            // Request code 899 is matched in onActivityResult to read the chosen
                            // image.
                            startActivityForResult(photoPickerIntent, 899)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                context,
                                resources.getString(R.string.user_images_no_galery),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                }
            }

            if(!AppData.instance.online && PremiumManager.premiumData?.isPremium() != true) {
                // Inside this branch the app is offline and the user is not premium, so the
                // expression reduces to whether no user image exists yet.
                requireView().findViewById<Button>(R.id.add_btn).toggleEnabled(AppData.instance.online || PremiumManager.premiumData?.isPremium() == true || DownloadManager.getUserImages().isEmpty())
            }

            // Entering edit mode clears every earlier selection and starts with delete disabled,
            // since nothing is selected yet; the click callback in showContent re-enables it.
            requireView().findViewById<Button>(R.id.edit_btn)?.setOnClickListener {
                editMode = true

                requireView().findViewById<LinearLayout>(R.id.btns_idle)?.visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.btns_edit)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.back_btn)?.visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.title_tf)?.visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.del_btn)?.isClickable = false
                requireView().findViewById<Button>(R.id.del_btn)?.alpha = 0.5f

                adapter?.let {
                        it.showCheckboxes = editMode

                        for(img in it.data) {
                            img.selected = false
                        }

                        it.notifyDataSetChanged()
                        adapter?.notifyDataSetChanged()
                }
            }

            // Leaving edit mode keeps each image's selected flag; the edit button clears the flags
            // on the next entry.
            requireView().findViewById<Button>(R.id.done_btn)?.setOnClickListener {
                editMode = false

                requireView().findViewById<LinearLayout>(R.id.btns_idle)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btns_edit)?.visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.back_btn)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.title_tf)?.visibility = View.VISIBLE

                adapter?.let {
                    it.showCheckboxes = editMode

                    it.notifyDataSetChanged()
                }
            }

            requireView().findViewById<Button>(R.id.del_btn)?.setOnClickListener {
                requireView().findViewById<ProgressBar>(R.id.preloader)?.visibility = View.VISIBLE

                // Files and the database are changed on the IO dispatcher, and the UI updates
                // switch back to Main below.
                model.viewModelScope.launch(Dispatchers.IO) {

                    var needUpdateFav = false
                    adapter?.let {
                        val selected = it.getSelectedImages()
                        System.out.println("deleting ${selected.size} images")
                        val db = JigsawDatabase(null)
                        for(img in selected) {
                            DownloadManager.getUserImages().firstOrNull { i -> i.id == img.id }?.let {
                                // Removes the whole folder that contains the stored icon file,
                                // then refreshes the store so later lookups in this loop see the
                                // current list.
                                FileUtils.deleteDirectory(it.icon.parentFile)
                                DownloadManager.refreshUserImages()
                            }
                            // The delete call sits before ||, so it runs for every selected image
                            // even after the flag is already true; the flag records whether any
                            // saves were removed.
                            needUpdateFav = (db.savesDao().deleteUserImageSaves(img.id) != 0) || needUpdateFav
                        }

                        withContext(Dispatchers.Main) {
                            // ~history is passed to onCatUpdate only when saves were actually
                            // deleted.
                            if(needUpdateFav) {
                                onCatUpdate?.invoke("~history")
                            }
                            requireView().findViewById<ProgressBar>(R.id.preloader)?.visibility = View.INVISIBLE
                            editMode = false

                            requireView().findViewById<LinearLayout>(R.id.btns_idle)?.visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.btns_edit)?.visibility = View.INVISIBLE
                            requireView().findViewById<Button>(R.id.back_btn)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.title_tf)?.visibility = View.VISIBLE
                            requireView().findViewById<Button>(R.id.add_btn).toggleEnabled(AppData.instance.online || PremiumManager.premiumData?.isPremium() == true || DownloadManager.getUserImages().isEmpty())

                            // showContent builds a new adapter from the refreshed store, which
                            // drops the deleted entries and hides the checkboxes because editMode
                            // is now false.
                            showContent()
                            onCatUpdate?.invoke("~my_images")
                        }
                    }
                }
            }

            val  lm = LinearLayoutManager(ctx,RecyclerView.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.list).layoutManager = lm


            requireView().findViewById<RecyclerView>(R.id.list).itemAnimator = DefaultItemAnimator()
            // With no off-screen view cache, rows that scroll back into view are rebound and pick
            // up the current selection flags.
            requireView().findViewById<RecyclerView>(R.id.list).setItemViewCacheSize(0)
            requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true);


            requireView().findViewById<FrameLayout>(R.id.no_images).visibility = View.INVISIBLE

            // The store is refreshed off the main thread. showContent touches views, so it is
            // posted to the main looper, and it is skipped if the fragment went away in the
            // meantime.
            model.viewModelScope.launch(Dispatchers.IO) {
                DownloadManager.refreshUserImages()

                if(!isSafe()) return@launch
                Handler(Looper.getMainLooper()).post { showContent() }
            }
        }
    }

    /**
     * True only while the fragment is added, is not being removed or detached, and still has a
     * context, an activity and a view. Callers check it before using requireView or
     * requireActivity, which would throw otherwise.
     */
    fun isSafe(): Boolean {
        return !isRemoving && context != null && activity != null && !isDetached && isAdded && view != null
    }

    /**
     * Replaces the adapter on every call instead of updating it, passing a mutable copy of the
     * store's current list. The adapter's width comes from the fragment view, or 0 if there is no
     * view.
     */
    private fun showContent() {
        if (isSafe()) {
            val imgs = DownloadManager.getUserImages().toMutableList()

            // Each list row holds five images, so (row, column) maps to row * 5 + column
            adapter = UserImagesAdapter(view?.measuredWidth ?: 0,requireActivity(), imgs) { i, j ->
                if(editMode) {
                    adapter?.let {
                        // The flag is flipped on the image object the adapter holds; for example,
                        // a tap at row 2, column 3 flips image 13.
                        it.data[i * 5 + j].selected = !it.data[i * 5 + j].selected
                        val s = it.data[i * 5 + j].selected
                        System.out.println("checkbox:" + (i * 5 + j) + "=" + s)
                        // Only the tapped checkbox is redrawn, through the visible row's view
                        // holder, instead of rebinding the whole list.
                        requireView().findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(i)?.let {
                            val vh = it as UserImagesViewHolder
                            vh.images[j].checkbox.setImageState(if(s) intArrayOf(android.R.attr.state_selected) else intArrayOf(0),false)
                        }

                        // Delete is enabled exactly while at least one image is selected.
                        if(it.getSelectedImages().isEmpty()) {
                            requireView().findViewById<Button>(R.id.del_btn)?.isClickable = false
                            requireView().findViewById<Button>(R.id.del_btn)?.alpha = 0.5f
                        }else {
                            requireView().findViewById<Button>(R.id.del_btn)?.isClickable = true
                            requireView().findViewById<Button>(R.id.del_btn)?.alpha = 1f
                        }
                    }
                }else {
                    val imgs = DownloadManager.getUserImages()
                    showPackPreview(GetPacksResponse.PackData().apply {
                        id = "my_images"
                        name = "My Images"
                        status = GetPacksResponse.PackData.STATUS_PLAYABLE
                        cost = GetPacksResponse.PackCost(0,GetPacksResponse.PackCost.TYPE_FREE)
                        this.imgs = ArrayList<GetPacksResponse.ImgData>().apply {
                            for(img in imgs) {
                                add(GetPacksResponse.ImgData(img.id, "file://${img.icon}", "file://${img.image}", "file://${img.image_x2}"))
                            }
                        }.toList()
                    }, i * 5 + j)
                }
            }

            adapter?.showCheckboxes = editMode
            // PREVENT keeps any pending saved list state from being restored into this newly built
            // adapter.
            adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT

            // With no images, the placeholder is shown and edit is disabled, since there is
            // nothing to select.
            if (imgs.isNotEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.no_images).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.edit_btn)?.isClickable = true
                requireView().findViewById<Button>(R.id.edit_btn)?.alpha = 1f
            } else {
                requireView().findViewById<FrameLayout>(R.id.no_images).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.edit_btn)?.isClickable = false
                requireView().findViewById<Button>(R.id.edit_btn)?.alpha = 0.5f
            }

            requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

            requireView().findViewById<ProgressBar>(R.id.preloader)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Handles the gallery pick started with code 899: it decodes the chosen image off the main
     * thread, scales it down if needed and opens the editor. Apart from the super call, other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        var uri: Uri?
        if (requestCode == 899) {
            if (resultData != null) {
                uri = resultData.data ?: return

                // Stored before the safety checks so the crop step can reload this URI at full
                // resolution.
                galeryUri = uri

                if(!isSafe() || activity == null || view == null) return
                val activity = activity ?: return
                val preloader = view?.findViewById<View>(R.id.preloader)
                preloader?.visibility = View.VISIBLE
                preloader?.bringToFront()
                if (view == null) return

                model.viewModelScope.launch(Dispatchers.IO) {
                    val bmp: Bitmap?

                    bmp = try {
                        // Any decoding failure is shown as a toast and leaves bmp null, so the
                        // editor is not opened.
                        MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
                    } catch (ex: Exception) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, ex.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                        null
                    }

                    if (bmp != null) {
                        withContext(Dispatchers.Main) {
                            preloader?.visibility = View.INVISIBLE
                            // The editor only needs a preview, so an image larger than the biggest
                            // saved size, 1792 x 1536, is scaled to fit inside it with its aspect
                            // ratio kept. For example, 3584 x 2000 gives scale min(0.5, 0.768) =
                            // 0.5 and becomes 1792 x 1000.
                            if (bmp.width > 1792 || bmp.height > 1536) {
                                val scale = minOf(1792f / bmp.width, 1536f / bmp.height)
                                System.out.println("resampling:${scale}")
                                val newBmp = if (scale > 1f) Bitmap.createScaledBitmap(
                                    bmp,
                                    bmp.width,
                                    bmp.height,
                                    false
                                ) else Bitmap.createScaledBitmap(
                                    bmp,
                                    (bmp.width * scale).toInt(),
                                    (bmp.height * scale).toInt(),
                                    false
                                )
                                // The original is recycled once the scaled copy exists; the crop
                                // step reads the full image from the URI again.
                                bmp.recycle()
                                showEditor(newBmp)
                            } else {
                                showEditor(bmp)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows UserImageEditor over the fragment for the given preview bitmap and wires its crop and
     * rotate callbacks. Only the rotation count and the crop rectangle come from the editor; the
     * saved images are made from the original file.
     */
    private fun showEditor(bmp: Bitmap) {
        if (context == null) return
        val ctx = context!!
        val mView = view

        if(isSafe() && mView != null) {
            curRotation = 0
            // Sized from the fragment view's measured size, so the editor depends on the view
            // having been laid out.
            val overlay = UserImageEditor(ctx, bmp,mView.measuredWidth, mView.measuredHeight)
            (mView as ConstraintLayout).addView(overlay)

            // Reloads the picked URI instead of using the preview bitmap, so the saved sizes come
            // from full resolution. The crop rectangle works at that resolution because doCrop
            // applies it as fractions of the rotated image.
            overlay.onCrop = { cropRect ->
                requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE
                if (isSafe()) {
                    galeryUri?.let { uri ->
                        activity?.let { activity ->
                            val preloader = view?.findViewById<View>(R.id.preloader)
                            preloader?.visibility = View.VISIBLE
                            preloader?.bringToFront()
                            if (view != null) {
                                model.viewModelScope.launch(Dispatchers.IO) {
                                    val bmp =
                                        MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)

                                    if (bmp != null) {
                                        //Icon
                                        val mt = Matrix()
                                        // The rotation is absolute: curRotation quarter turns from
                                        // the original, matching how onRotate builds the preview.
                                        mt.postRotate(curRotation * 90f)
                                        val bmp_t = Bitmap.createBitmap(
                                            bmp,
                                            0,
                                            0,
                                            bmp.width,
                                            bmp.height,
                                            mt,
                                            false
                                        )

                                        // Each target has a fixed size. The two large ones share a
                                        // 7:6 ratio (896 x 768 and 1792 x 1536), and the icon is
                                        // 173 x 147.
                                        val mIcon = Bitmap.createBitmap(173, 147, Bitmap.Config.ARGB_8888)

                                        doCrop(bmp_t, mIcon, cropRect)

                                        // Each size is saved under its own file name for this URI
                                        // and recycled straight away, so only one target bitmap is
                                        // held at a time.
                                        DownloadManager.saveUserImage(uri,mIcon,"icon.jpg")
                                        mIcon.recycle()

                                        //Large image
                                        val mImage = Bitmap.createBitmap(896, 768, Bitmap.Config.ARGB_8888)

                                        doCrop(bmp_t, mImage, cropRect)

                                        DownloadManager.saveUserImage(uri,mImage,"image.jpg")
                                        mImage.recycle()

                                        //Large image X2
                                        val mImageX2 = Bitmap.createBitmap(1792, 1536, Bitmap.Config.ARGB_8888)

                                        doCrop(bmp_t, mImageX2, cropRect)

                                        DownloadManager.saveUserImage(uri,mImageX2,"image_x2.jpg")
                                        mImageX2.recycle()

                                        // The refresh makes getUserImages include the new entry
                                        // before showContent and the add-button check run.
                                        DownloadManager.refreshUserImages()
                                        DownloadManager.getUserImages()

                                        // Once the URI is cleared, a repeated crop callback does
                                        // nothing until another image is picked.
                                        galeryUri = null
                                        bmp_t.recycle()

                                        withContext(Dispatchers.Main) {
                                            preloader?.visibility = View.INVISIBLE
                                            showContent()
                                            onCatUpdate?.invoke("~my_images")
                                            // Recomputed now that an image exists, which disables
                                            // adding for users who are offline and not premium.
                                            requireView().findViewById<Button>(R.id.add_btn).toggleEnabled(AppData.instance.online || PremiumManager.premiumData?.isPremium() == true || DownloadManager.getUserImages().isEmpty())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Alias for the overlay, used by the rotate handler below.
            var imageMatrix = overlay

            // Each tap adds a quarter turn and rotates the unrotated bmp again by the total angle,
            // so turns do not compound. The scale resets to fit the container height, rises to
            // minScale if needed so the image covers the keyhole window in both directions, and
            // allows zooming up to three times that starting scale.
            overlay.onRotate = {
                curRotation++
                val mt = Matrix()
                mt.postRotate(curRotation * 90f)
                val bmp_t = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, mt, false)

                val img = overlay.view.findViewById<ImageView>(R.id.image)
                val window = overlay.view.findViewById<KeyHoleOverlay>(R.id.overlay).windowSize(imageMatrix.cont_height)

                imageMatrix.bmp = bmp_t

                img?.setImageBitmap(imageMatrix.bmp)

                imageMatrix.curScale = imageMatrix.cont_height.toFloat() / imageMatrix.bmp.height
                imageMatrix.minScale =
                    max(window.x / imageMatrix.bmp.width, window.y / imageMatrix.bmp.height)

                if (imageMatrix.curScale < imageMatrix.minScale) imageMatrix.curScale =
                    imageMatrix.minScale
                imageMatrix.maxScale = imageMatrix.curScale * 3f
                imageMatrix.onStartLayout()
            }

            overlay.show()
        }
    }

    /**
     * Draws the part of src chosen by cropRect into dst. src is shifted so the rectangle's
     * top-left corner, given as fractions of src width and height, lands at the origin, then
     * scaled so the rectangle's height fills dst. Only left, top and bottom are used; dst's own
     * width sets how much is drawn across. Example: src 2000 x 1500, left 0.2, top 0.1, bottom 0.6
     * and dst 896 x 768 give a shift of (-400, -150) and a scale of 768 / 750 = 1.024.
     */
    private fun doCrop(src: Bitmap, dst: Bitmap, cropRect: RectF) {
        val cv = Canvas(dst)

        val src_mt = Matrix()
        src_mt.postTranslate(
            -src.width * cropRect.left,
            -src.height * cropRect.top
        )
        val scale = dst.height.toFloat() / (src.height * (cropRect.bottom - cropRect.top))
        src_mt.postScale(scale, scale)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        // The background colour is painted fully opaque first, so any area the source does not
        // cover is filled rather than left transparent.
        cv.drawARGB(
            255, Color.red(resources.getColor(R.color.background)),
            Color.green(resources.getColor(R.color.background)),
            Color.blue(resources.getColor(R.color.background))
        )
        cv.drawBitmap(src, src_mt, paint)
    }

    /**
     * Replaces any open preview with a new PackPreviewView added to the fragment's root layout.
     */
    fun showPackPreview(data:GetPacksResponse.PackData, img:Int) {
        packPreview?.dismiss()

        // Height uses the whole usable screen height, or 95% on tablets, and width keeps a 350:300
        // ratio to it. For example, a 1000 px tall usable area on a phone gives 1000 x 1166.67.
        val MIN_SCALE = when (AppData.instance.isTablet) {
            true -> 0.95f
            else -> 1f
        }
        val MAX_WIDTH = 350
        val screenSize = ViewConfig.getAppUsableScreenSize(requireContext())
        val height = (MIN_SCALE * screenSize.y).toInt()
        val width = MAX_WIDTH / 300f * height

        // With more than one user image, the content is widened by 15%; for example, 1166.67
        // becomes 1341.
        val ww = when( DownloadManager.getUserImages().size > 1) {
            true -> (width * 1.15f).toInt()
            else -> width.toInt()
        }
        val wh = height

        val mBaseView = requireView() as ConstraintLayout
        packPreview = PackPreviewView(requireContext())
        packPreview?.let {
            it.setContentSize(ww, wh)
            // The state is saved before the game data is handed on, so the next showPackPreview
            // can reopen the preview as it was.
            packPreview?.onPlay = {
                lastPreviewState = packPreview?.state
                onPlay?.invoke(it)
            }
            // Dropping the reference on dismiss keeps the dismiss call at the top from acting on a
            // closed view.
            packPreview?.onDismiss = { packPreview = null }

            // A saved state takes precedence, and the data and img arguments are then unused.
            if(lastPreviewState != null) packPreview?.applyState(lastPreviewState!!)
            else {
                val state = PackPreviewView.State().apply {
                    this.type(PackPreviewView.Type.USER_IMAGES)
                    this.packData(data)
                    this.img = img
                    this.downloadable = false
                    this.favable = false
                    this.footer(PackPreviewFooter.FooterType.SELECTOR)
                }
                packPreview?.applyState(state)
            }

            mBaseView.addView(it)
            it.show()
        }

        // Cleared here so a saved state is applied only to the first preview opened after a play.
        lastPreviewState = null
    }

}
