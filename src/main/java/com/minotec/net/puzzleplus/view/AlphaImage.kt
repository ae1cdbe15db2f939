package com.minotec.net.puzzleplus.view

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.File

/**
 * An ImageView that fades in the image when the loading process completes.
 */
class AlphaImage @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * URL of the currently loading image to prevent image overlap while the
     * previous image is still loading.
     */
    private var url: String? = null
    /**
     * -1 means no placeholder; any other value is passed to Picasso as a placeholder resource.
     */
    var placeholder: Int = -1

    fun load(url: String?, cornerRadiusDp: Float? = null, useCache: Boolean = true) {
        if (url == null || url == this.url) return // Don't download the same image twice if already loading.
        this.url = url

        // The old image is cleared so it is not shown while the new one loads.
        setImageBitmap(null)

        val callback = object : Callback {
            override fun onError(e: Exception) {
                // Forgetting the url lets a later call retry the same address.
                this@AlphaImage.url = null
            }
            override fun onSuccess() {
                // imageAlpha is animated on a 0 to 255 scale, where 255 is fully opaque.
                val alpha = 0
                // start fading to 100%
                val anim = ValueAnimator.ofObject(IntEvaluator(), alpha, 255)
                anim.duration = 300
                anim.addUpdateListener { animation -> this@AlphaImage.imageAlpha = animation.animatedValue as Int }
                anim.start()
            }
        }

        if (!url.startsWith("file://")) {
            // A remote image comes from where NetworkManager.routeUrl sends the app's requests.
            val builder = Picasso.get().load(if (url.startsWith("http")) NetworkManager.routeUrl(url) else url)
            // Picasso's own fade is turned off, so only the animation in onSuccess fades the image
            // in.
            builder.noFade()
            if (placeholder != -1) builder.placeholder(placeholder)
            if (cornerRadiusDp != null) builder.transform(RoundedTransformationBuilder().cornerRadiusDp(cornerRadiusDp).build())
            builder.into(this, callback)
        } else {
            val request = Picasso.get()
                    .load(File(url.replace("file://", "")))
                    .apply {
                        noFade()
                    }
            // useCache applies only to local files. When it is false, the file is read again
            // instead of coming from Picasso's caches, so a file rewritten at the same path shows
            // its new contents.
            if (!useCache) request.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
            if (placeholder != -1) request.placeholder(placeholder)
            if (cornerRadiusDp != null) request.transform(RoundedTransformationBuilder().cornerRadiusDp(cornerRadiusDp).build())
            request.into(this, callback)
        }
    }

    /**
     * Clearing url lets the next load of any address go ahead, even the previous one, and the
     * Picasso request still bound to this view is cancelled.
     */
    fun reset() {
        this.url = null
        Picasso.get().cancelRequest(this)
        this.setImageDrawable(null)
        // super is called so this does not loop back through the overriding setImageResource.
        super.setImageResource(0)
    }

    /**
     * Setting a resource directly cancels any Picasso load first, so a late download cannot
     * replace the resource.
     */
    override fun setImageResource(resId: Int) {
        reset()
        super.setImageResource(resId)
    }


}
