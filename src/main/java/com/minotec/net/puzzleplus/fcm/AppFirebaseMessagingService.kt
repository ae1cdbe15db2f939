/*
 * Turns incoming Firebase data messages into system notifications for new picture packs, blitz
 * standings and blitz announcements. onMessageReceived checks the "pack", "blitz" and "announce"
 * payload entries in that order, decodes the first one present into one of the nested data classes
 * with JsonCodec, and returns after handling it. Pack and new-blitz announcements with an image
 * first load the picture into a throwaway ImageView on the main thread, and the Picasso callback
 * then posts the notification with or without the bitmap. All notifications open PreloaderActivity
 * through a deep-link URI and are posted under an id taken from the current time.
 */
package com.minotec.net.puzzleplus.fcm

import json.JsonCodec

import androidx.core.app.NotificationCompat

import compat.NotificationChannelBuilder

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity

import java.util.Locale

import com.squareup.picasso.Callback

class AppFirebaseMessagingService : FirebaseMessagingService() {
	/** Picasso callback of a pack image load (PackImageLoader, PackIconLoader). */
	interface PackImageCallback : Callback

	/**
	 * Base shape of an "announce" payload; push_type picks the branch in onMessageReceived, and
	 * each subclass adds fields read only for its own type.
	 */
	open class Announce(val push_type: String) {
		companion object {
			const val LEAVE_TOP = "blitz_leave_top"
		}
	}
	
	class AnnounceNewBlitz(
		push_type: String,
		val next_card: String? = null,
		val previewUrl: String? = null
	): Announce(push_type) {
		companion object {
			const val NEW_BLITZ = "started_new_blitz"
		}
	}
	
	class AnnounceWinCard(
		push_type: String,
		val nominal: String? = null,
		val win_code: String? = null
	): Announce(push_type) {
		companion object {
			const val WIN_CARD = "win_card"
		}
	}
	
	/**
	 * Decoded from the "pack" entry; a non-null id chooses PackImageLoader and links the
	 * notification to that pack, otherwise PackIconLoader receives the whole record.
	 */
	data class PackPushData(
		val name: String,
		val icon_url: String,
		val url: String?,
		val id: String?
	)
	
	/**
	 * Decoded from the "blitz" entry; place and total_players fill the standings text.
	 */
	data class BlitzPushData(
		val place: Int,
		val total_players: Int,
		val reward_bfb: Int = 0,
		val uid: String
	)
	
	override fun onMessageReceived(message: RemoteMessage) {
		println("~fcm received:" + JsonCodec().toJson(message.data))
		val packPush = JsonCodec().fromJson(PackPushData::class.java, message.data["pack"]
		)
		if (packPush != null) {
			// The view is only a load target whose drawable the callbacks read back; it is never
			// shown on screen.
			val iv = ImageView(applicationContext)
			val cbk = object : PackImageCallback {
				override fun onError(e: Exception?) {
					println("~fcm: error ${e?.message}")
					showPackNotification(applicationContext, packPush.name, null, packPush.id)
				}
				
				override fun onSuccess() {
					// Runs only after a successful load, so the view's drawable is expected to
					// hold a BitmapDrawable. If the load fails, onError() shows the notification without
					// an image.
					showPackNotification(applicationContext, packPush.name, (iv.drawable as BitmapDrawable).bitmap, packPush.id)
				}
			}
			val id = packPush.id
			// onMessageReceived runs on a Firebase worker thread, so the image loaders are posted
			// to the main looper and report back through cbk.
			if (id != null) Handler(Looper.getMainLooper())
				.post(PackImageLoader(id, iv, cbk))
			else Handler(Looper.getMainLooper())
				.post(PackIconLoader(packPush, iv, cbk))
			return
		}
		val blitzPush = JsonCodec().fromJson(BlitzPushData::class.java, message.data["blitz"]
		)
		if (blitzPush != null) {
			val ctx = applicationContext
			val place = blitzPush.place
			var pos = "$place"
			val language = Locale.getDefault().language
			val appCtx = applicationContext
			// English ordinal suffix for the place
			if (language == "en") {
				pos = "$place" + appCtx.getString(R.string.place_suffix_th)
				// The suffix follows the last digit: place 22 gives 22 % 10 = 2, so the "nd"
				// string, while place 40 keeps the "th" string set just above. Other languages
				// keep the bare number.
				when (place % 10) {
					1 -> pos = "$place" + appCtx.getString(R.string.place_suffix_st)
					2 -> pos = "$place" + appCtx.getString(R.string.place_suffix_nd)
					3 -> pos = "$place" + appCtx.getString(R.string.place_suffix_rd)
				}
			}
			// The _pos_ and _total_ placeholders are replaced literally, for example with "3rd"
			// and "50".
			showSimpleNotification(
				applicationContext,
				ctx.getString(R.string.tap_watch_pos)
					.replace("_pos_", pos)
					.replace("_total_", blitzPush.total_players.toString()))
			return
		}
		val announceSrc = message.data["announce"]
		/**
		 * A message with none of the three entries is ignored.
		 */
		announceSrc ?: return
		/**
		 * The announce text is first decoded as AnnounceNewBlitz, and this branch runs only when
		 * push_type is NEW_BLITZ. Otherwise the same text is decoded again as the base Announce.
		 */
		val anNewBlitz = JsonCodec().fromJson(AnnounceNewBlitz::class.java, announceSrc)
		if (anNewBlitz != null && anNewBlitz.push_type == AnnounceNewBlitz.NEW_BLITZ) {
			val ctx = applicationContext
			// A null next_card means a free blitz. Otherwise the paid template gets the card value
			// in place of _price_.
			val template = if (anNewBlitz.next_card == null)
				ctx.getString(R.string.announce_open_free)
			else
				ctx.getString(R.string.announce_open_paid).replace(
					"_price_", anNewBlitz.next_card)
			// Without a preview URL the notification goes out at once with no image. forDeal is
			// true only when next_card is set, which adds /newgcard to the link.
			if (anNewBlitz.previewUrl == null) showBlitzNotification(
				ctx, template.replace("_price_", anNewBlitz.next_card ?: ""),
				null, anNewBlitz.next_card != null)
			else {
				// the callback reads the bitmap from the same view the image is loaded into
				val iv = ImageView(applicationContext)
				Handler(Looper.getMainLooper()).post(PreviewImageLoader(
					anNewBlitz, iv,
					NewBlitzPreviewCallback(
						iv, this,
						ctx, template, anNewBlitz)))
			}
			return
		}
		val an = JsonCodec()
			.fromJson(Announce::class.java, announceSrc)
		if (an == null) return
		when (an.push_type) {
			Announce.LEAVE_TOP -> {
				val txt = applicationContext.getString(R.string.tap_watch_results)
				showSimpleNotification(applicationContext, txt)
			}
			// Decodes the same text again to reach the nominal field; an empty string replaces
			// _nominal_ when nominal is absent.
			AnnounceWinCard.WIN_CARD -> {
				val winCard = JsonCodec().fromJson(AnnounceWinCard::class.java, announceSrc)
				winCard ?: return
				val ctx = applicationContext
				var template = ctx.getString(R.string.customizer_win_data)
				template = template.replace("_nominal_", winCard.nominal ?: "")
				showBlitzNotification(applicationContext, template)
			}
		}
	}
	
	/**
	 * Picasso callback for the new-blitz preview. context is the service and is used only to reach
	 * showSimpleNotification, while ctx supplies the strings.
	 */
	class NewBlitzPreviewCallback
		(val iv: ImageView, val context: AppFirebaseMessagingService, val ctx: Context, val template: String,
		 val card: AnnounceNewBlitz
		) : Callback {
		// On a failed load, the text is rebuilt from the paid template with next_card or an empty
		// string and is sent without an image.
		override fun onError(e: Exception?) {
			val txt = ctx.getString(R.string.announce_open_paid).replace(
				"_price_", card.next_card ?: "")
			context.showSimpleNotification(ctx, txt)
		}
		
		// The _price_ replace here only changes templates that still contain the placeholder,
		// since the paid template was already filled in onMessageReceived.
		override fun onSuccess() {
			val img = (iv.drawable as BitmapDrawable).bitmap
			val txt = template.replace("_price_", card.next_card ?: "")
			context.showSimpleNotification(ctx, txt, img)
		}
	}
	
	override fun onDestroy() {
		println("~fcm destroyed")
		super.onDestroy()
	}
	
	fun showPackNotification(
		ctx: Context,
		name: String,
		icon: Bitmap?,
		id: String?
	) {
		val n = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// On O and later, notifications are posted to a named channel, which must exist by then.
		val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			NotificationCompat.Builder(ctx, "com.minotec.net.jigsawChannel").also { NotificationChannelBuilder.create(ctx) }
		else
			NotificationCompat.Builder(ctx)
		val intent = Intent(ctx, PreloaderActivity::class.java)
		val scheme = resources.getString(R.string.app_link_scheme)
		intent.data = Uri.parse("$scheme://link/${id}/0000")
		// The intents differ in their data URI, so PendingIntents for different packs are kept
		// apart even though they share REQUEST_CODE.
		builder.setContentIntent(PendingIntent.getActivity(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE))
		builder
			.setSmallIcon(R.mipmap.ic_launcher)
		// With a bitmap, the picture serves both as the large icon and as the expanded big-picture
		// content. Without one, the notification shows only its title and text.
		if (icon != null) {
			builder.setLargeIcon(icon)
			val style = NotificationCompat.BigPictureStyle()
			style.bigPicture(icon)
			style.bigLargeIcon(icon)
			builder.setStyle(style)
		}
		builder.setContentTitle(name)
		builder
			.setContentText(ctx.resources.getString(R.string.new_pack))
		builder.setAutoCancel(true)
		// DEFAULT_ALL includes the lights, so this also sets FLAG_SHOW_LIGHTS
		builder
			.setDefaults(Notification.DEFAULT_ALL)
		val notification = builder.build()
		// The id is the current time in milliseconds truncated to Int, so notifications posted at
		// different moments get separate ids and do not replace each other.
		n.notify(System.currentTimeMillis().toInt(), notification)
	}
	
	/**
	 * Same as showBlitzNotification but with forDeal false, so the link has no /newgcard.
	 */
	fun showSimpleNotification(ctx: Context, txt: String?, icon: Bitmap? = null) {
		showBlitzNotification(ctx, txt, icon, false)
	}
	
	companion object {
		const val REQUEST_CODE = 0
		
		fun showBlitzNotification(ctx: Context, txt: String?, icon: Bitmap? = null, forDeal: Boolean = true) {
			val n = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				NotificationChannelBuilder.create(ctx)
			else
				Notification.Builder(ctx)
			val intent = Intent(ctx, PreloaderActivity::class.java)
			val query = if (forDeal) "/newgcard" else ""
			intent.data = Uri.parse("puzzleplus://link/blitz${query}")
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE))
			builder.setSmallIcon(R.mipmap.ic_launcher)
			if (icon != null)
				builder.setLargeIcon(icon)
			builder.setContentText(txt)
			builder.setContentTitle(ctx.resources.getString(R.string.blitz))
			builder.setAutoCancel(true)
			builder.setDefaults(Notification.DEFAULT_ALL)
			val notification = builder.build()
			n.notify(System.currentTimeMillis().toInt(), notification)
		}
	}
}
