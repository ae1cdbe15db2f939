/*
 * Loads everything a jigsaw game needs and bundles it into a GameData. Loader first reads a
 * per-difficulty XML layout of pieces and masks from the app assets, then decodes the mask bitmap
 * named in that layout. It then fetches the puzzle image through NetworkManager, or from the
 * locally downloaded user images, and finds or builds a Save record keyed by id, diff and rotate.
 * GameData derives its grid size from the save's diff, and the companion slot holds a GameData for
 * the game screen to pick up.
 */
package com.minotec.net.puzzleplus.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.util.Xml

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

import kotlinx.coroutines.delay

import org.apache.commons.io.IOUtils
import org.xmlpull.v1.XmlPullParser

class GameDataLoader {

    /**
     * Parsed layout for one difficulty: the mask image name, piece placements that point to mask
     * rectangles through mid, and the scale read from the masks element.
     */
    class XmlData(val maskName: String,
                  val pieceData: ArrayList<PieceData>,
                  val maskData: ArrayList<MaskData>,
                  val scale: PointF) {

        data class PieceData(val pid: Int,
                             val x: Float,
                             val y: Float,
                             val mid: Int)

        data class MaskData(val mid: Int,
                            val x: Float,
                            val y: Float,
                            val width: Float,
                            val height: Float)
    }

    /**
     * save and image are var so that changeImage can swap in a new picture and its Save without
     * rebuilding the game.
     */
    class GameData(
        val type: GameType,
        var save: Save,
        var image: Bitmap,
        val mask: Bitmap,
        val xmlData: XmlData,
        val totalPieces: Int,
        val extra: Any? = null,
    ) {
        /**
         * Computed once at construction. changeImage only swaps in saves with the same diff, so
         * these stay valid.
         */
        val width: Int = fieldSizeByDiff(save.diff).x
        val height: Int = fieldSizeByDiff(save.diff).y

        /**
         * These start as 0x0 points, and nothing in this class sets them.
         */
        var imgSize: Point = Point()
        var glImgTextureSize: Point = Point()
        var glMaskTextureSize: Point = Point()

        /**
         * load stores type.ordinal in new saves, so reordering these constants changes what stored
         * saves mean.
         */
        enum class GameType {
            REGULAR,
            USER_IMAGE,
            BLITZ,
            GALLERY
        }

        companion object {
            /**
             * Each count is the product of fieldSizeByDiff for the same diff, e.g. diff 2 gives 14
             * × 11 = 154 and diff 11 gives 5 × 4 = 20. Any diff outside 0..12 throws.
             */
            @JvmStatic
            fun piecesByDiff(diff: Int): Int {
                return when (diff) {
                    0 -> 42
                    1 -> 80
                    2 -> 154
                    3 -> 238
                    4 -> 252
                    5 -> 374
                    6 -> 520
                    7 -> 572
                    8 -> 690
                    9 -> 832
                    10 -> 1110
                    11 -> 20
                    12 -> 1400
                    else -> throw Exception("Unknown diff")
                }
            }

            /**
             * Returns columns in x and rows in y. Unlike piecesByDiff, an unknown diff falls back
             * to the 7 × 6 grid instead of throwing.
             */
            @JvmStatic
            fun fieldSizeByDiff(diff: Int): Point {
                return when (diff) {
                    0 -> Point(7, 6)
                    1 -> Point(10, 8)
                    2 -> Point(14, 11)
                    3 -> Point(17, 14)
                    4 -> Point(18, 14)
                    5 -> Point(22, 17)
                    6 -> Point(26, 20)
                    7 -> Point(26, 22)
                    8 -> Point(30, 23)
                    9 -> Point(32, 26)
                    10 -> Point(37, 30)
                    11 -> Point(5, 4)
                    12 -> Point(40, 35)
                    else -> Point(7, 6)
                }
            }
        }

        /**
         * Returns extra only when it holds blitz data. Any other payload, or none, yields null.
         */
        fun getBlitzData(): GetBlitzResponse.BlitzData? {
            if (extra != null && extra is GetBlitzResponse.BlitzData) {
                return extra
            } else {
                return null
            }
        }
    }

    /**
     * Settings are plain fields set before load. diff must name a real level, because it picks the
     * layout asset, the download and the save key.
     */
    class Loader {
        var diff = -1
        var rotate = false
        var extra: Any? = null
        var type = GameData.GameType.REGULAR

        /**
         * Returns the same Loader so calls can be chained.
         */
        fun type(type: GameData.GameType): Loader {
            this.type = type
            return this
        }

        /**
         * Downloads the image for id at the game's diff and returns false, leaving data untouched,
         * when the download has no data. Otherwise it reuses or creates a Save, inserts it and
         * switches the game to the new image.
         */
        suspend fun changeImage(data: GameData, id: String): Boolean {
            val download = NetworkManager.loadEnc(id, data.save.diff)

            // The first element of the split id becomes the author name of a newly created Save.
            val arr = id.split("")
            val authorName = arr[0]

            val image = download.data ?: return false

            val dao = JigsawDatabase(null).savesDao()
            var save = dao.findSave(id, data.save.diff, data.save.rotate)

            // A stored save with version 0 is treated like a missing one and replaced, keeping the
            // current diff and rotate.
            if (save == null || save.version == 0) {
                val oldSave = data.save
                save = Save(
                    null,
                    id,
                    oldSave.diff,
                    oldSave.rotate,
                    System.currentTimeMillis(),
                    0f,
                    null,
                    0,
                    authorName,
                    AuthManager.getUserIdWithPrefix()
                )
            }

            AppData.instance

            // The id returned by the insert is written back before the save is attached, so
            // GameData holds the stored row id.
            save.id = dao.insertSave(save)

            data.save = save
            data.image = image

            return true
        }

        /**
         * Reports progress as 0, .25, .5, .75 and 1 in that order. Returns null when no image data
         * arrives.
         */
        suspend fun load(id: String, context: Context, progress: ((p: Float) -> Unit)? = null): GameData? {
            progress?.invoke(0f)

            val xml = context.assets.open("pieces/xml/d$diff.xml")

            val pullParser: XmlPullParser = Xml.newPullParser()
            pullParser.setFeature("", false)
            pullParser.setInput(xml, null)
            var eventType = pullParser.eventType

            val pieceData = ArrayList<XmlData.PieceData>()
            val maskData = ArrayList<XmlData.MaskData>()
            var scale = PointF(1f, 1f)
            var name = ""
            // Only start tags are handled. The element name decides which field or list the
            // attributes feed.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (pullParser.name) {
                        "" -> {
                            name = pullParser.getAttributeValue(null, "image")
                        }
                        "masks" -> {
                            // Both scale attributes are optional, and the default of 1 remains
                            // when one is absent.
                            pullParser.getAttributeValue(null, "scale_x")?.let {
                                scale.x = it.toFloat()
                            }
                            pullParser.getAttributeValue(null, "scale_y")?.let {
                                scale.y = it.toFloat()
                            }
                        }
                        "pease" -> {
                            // pid and mid are required here, and a missing or non-numeric value
                            // throws out of load.
                            pieceData += XmlData.PieceData(
                                pullParser.getAttributeValue(null, "pid").toInt(),
                                pullParser.getAttributeValue(null, "").toFloat(),
                                pullParser.getAttributeValue(null, "").toFloat(),
                                pullParser.getAttributeValue(null, "mid").toInt()
                            )
                        }
                        "mask" -> {
                            maskData += XmlData.MaskData(
                                pullParser.getAttributeValue(null, "mid").toInt(),
                                pullParser.getAttributeValue(null, "").toFloat(),
                                pullParser.getAttributeValue(null, "").toFloat(),
                                pullParser.getAttributeValue(null, "width").toFloat(),
                                pullParser.getAttributeValue(null, "height").toFloat()
                            )
                        }
                        "size" -> {

                        }
                    }
                }
                eventType = pullParser.next()
            }
            val xmlData = XmlData(name, pieceData, maskData, scale)
            progress?.invoke(.25f)

            // The mask file name comes from the parsed XML, so this read must follow the parsing
            // loop.
            val maskBytes = context.assets.open("pieces/${xmlData.maskName}")
            val buf = IOUtils.toByteArray(maskBytes)
            val mask = BitmapFactory.decodeByteArray(buf, 0, buf.size)
            progress?.invoke(.5f)

            // Of the four types, only USER_IMAGE takes this branch and reads a locally stored
            // file. Diffs above 3, except 11, use the x2 image: diff 4 picks image_x2, while diff
            // 11 or 3 picks image. An id with no matching entry gives null.
            val dResp = if (type != GameData.GameType.REGULAR && type != GameData.GameType.BLITZ && type != GameData.GameType.GALLERY) {
                val downloadImages = DownloadManager.getUserImages()
                val image = downloadImages.find { it.id == id }
                if (image != null) {
                    val url = if (diff > 3 && diff != 11) {
                        "file://" + image.image_x2
                    } else {
                        "file://" + image.image
                    }
                    NetworkManager.loadEnc(url)
                } else {
                    null
                }
            } else
                NetworkManager.loadEnc(id, diff)

            val downloaded = dResp?.data ?: return null
            delay(150)
            progress?.invoke(.75f)

            val dao = JigsawDatabase(null).savesDao()
            // An existing save for this id, diff and rotate is reused. Otherwise a new Save is
            // built, and unlike in changeImage it is not inserted here.
            val save = dao.findSave(id, diff, rotate)
                ?: let {
                    val arr = id.split("")
                    val authorName = arr[0]

                    Save(
                        null,
                        id,
                        diff,
                        rotate,
                        System.currentTimeMillis(),
                        0f,
                        null,
                        0,
                        authorName,
                        AuthManager.getUserIdWithPrefix(),
                        type.ordinal,
                    )
                }

            // A gallery type is rejected with an exception, after the image was already fetched.
            if (type == GameData.GameType.GALLERY) {
                throw Exception("Gallery games must be preshuffled")
            }

            progress?.invoke(1f)
            // totalPieces comes from piecesByDiff, which throws for a diff outside 0..12.
            return GameData(
                type,
                save,
                downloaded,
                mask,
                xmlData,
                if (type == GameData.GameType.GALLERY) -1 else GameData.piecesByDiff(diff),
                extra
            )
        }
    }

    companion object {

        /**
         * A single mutable slot shared across screens. JvmField exposes it to Java as a plain
         * static field, and nothing in this class assigns it.
         */
        @JvmField
        var gameDataForGameScreen : GameData? = null
    }

}
