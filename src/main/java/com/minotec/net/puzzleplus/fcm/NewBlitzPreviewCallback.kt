package com.minotec.net.puzzleplus.fcm

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView

import com.minotec.net.puzzleplus.R

import v4.d_2

class NewBlitzPreviewCallback
	(val iv: ImageView, val context: AppFirebaseMessagingService, val ctx: Context, val template: String,
	 val card: AppFirebaseMessagingService.AnnounceNewBlitz
	) : d_2 {
	// If the preview fails, the notification is sent with no image. It always uses the paid text,
	// with _price_ replaced by next_card or by an empty string.
	override fun a(e: Exception?) {
		val txt = ctx.getString(R.string.announce_open_paid).replace(
			"_price_", card.next_card ?: "")
		context.showSimpleNotification(ctx, txt)
	}
	
	override fun b() {
		// Reads the bitmap that the loader put into the shared view. This assumes the drawable is
		// a BitmapDrawable.
		val img = (iv.drawable as BitmapDrawable).bitmap
		val txt = template.replace("_price_", card.next_card ?: "")
		context.showSimpleNotification(ctx, txt, img)
	}
}
