/*
 * Shows images loaded in the background, either by image id and size through loadEncBody or by URL
 * through NetworkManager.loadEnc. URL images are faded in over 250 ms. Each load runs as a
 * coroutine in a scope the caller supplies, and only one job is kept, so starting a load cancels
 * the previous one. loadedUrl and pendingUrl let repeated requests for the same URL be skipped,
 * while currentImageId and currentSize are checked for id loads. clear cancels the job, recycles
 * the shown bitmap and resets the tracking fields.
 */
package com.minotec.net.puzzleplus.view

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui2.ImageEncAlphaListener
import app.ui2.loadEncBody

class ImageEnc @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : AppCompatImageView(context, attrs) {

    companion object {
        const val DEFAULT_FLAGS = 0

        fun fadeIn(enc: ImageEnc) {
            val alpha = 0
            // fade in to 255
            val anim = ValueAnimator.ofObject(IntEvaluator(), alpha, 255)
            anim.duration = 250
            anim.addUpdateListener(ImageEncAlphaListener(enc))
            anim.start()
        }
    }

    var currentImageId: String? = null
    var currentSize: Int? = null
    var loadedUrl: String? = null
    var pendingUrl: String? = null
    private var job: Job? = null

    fun loadEnc(imgId: String, imgSize: Int, scope: CoroutineScope) {
        // Example: with currentImageId "a" and currentSize 200, loadEnc("a", 200, s) returns at
        // once, while loadEnc("a", 400, s) cancels the current job and starts again.
        if (imgId == currentImageId && imgSize == currentSize) return

        cancelLoad()

        this.job = scope.launch(Dispatchers.IO) { loadEncBody(this@ImageEnc, imgId, imgSize) }
    }


    fun loadEnc(url: String, scope: CoroutineScope) {
        if (url == loadedUrl) return
        if (url == pendingUrl) return
        cancelLoad()
        pendingUrl = url
        // The launch keeps the scope's own dispatcher and moves only the network call to IO, so
        // the bitmap is set on the scope's thread.
        this.job = scope.launch {
            val imageResp = withContext(Dispatchers.IO) {
                NetworkManager.loadEnc(url)
            }

            // pendingUrl is cleared even when no bitmap came back, so a later call with the same
            // URL tries again. loadedUrl is set only on success.
            pendingUrl = null
            val imageBitmap = imageResp.data
            if (imageBitmap != null) {
                loadedUrl = url
                setImageBitmap(imageBitmap)
                fadeIn(this@ImageEnc)
            }
        }
    }

    fun cancelLoading() = cancelLoad()

    fun cancelLoad() {
        val j = this.job
        // The job reference stays set after the coroutine finishes, so calling this after a
        // completed load still clears loadedUrl and pendingUrl. With no job ever started, nothing
        // is cleared.
        if (j != null) {
            j.cancel()
            this.job = null
            this.loadedUrl = null
            this.pendingUrl = null
        }
    }

    fun clear() {
        cancelLoad()
        // Clean out bitmap
        val drawable = this.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // Recycling makes the bitmap unusable, so it must not also be shown by another view or
            // held elsewhere.
            bitmap?.recycle()
        }
        setImageBitmap(null)
        currentSize = null
        currentImageId = null
        pendingUrl = null
    }

}
