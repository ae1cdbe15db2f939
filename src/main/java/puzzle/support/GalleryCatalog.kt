/*
 * Holds the gallery's fixed category table with English and Russian names, plus helpers that map
 * an index to a spec path, read the display size, and build and parse icon URLs. getIconPath and
 * extractImageId work as a pair around one layout, getContentDir()/id/icon.jpg: the first builds
 * such a string from an id and the second pulls the id back out. Both go through getContentDir, so
 * both follow NetworkManager.storageUrl as it stands at the moment of the call.
 */
package puzzle.support

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import java.util.regex.Pattern

object GalleryCatalog {
    /**
     * A category entry: id is its key, name_localized maps a language code ("en", "ru") to its
     * display name, and in every entry listed below defaultName repeats the English text.
     */
    data class LocalCat(val id:String, val name_localized: HashMap<String, String>, val defaultName:String) {
        override fun toString(): String = "LocalCat(id=$id, name_localized=$name_localized, defaultName=$defaultName)"
    }

    val downloadedNames: HashMap<String, String> = hashMapOf(
            Pair("en", "Downloaded Puzzles"), Pair("ru", "Загруженные пазлы")
    )

    /**
     * Starts empty, and nothing in this object adds to it.
     */
    val userCategories: ArrayList<LocalCat> = ArrayList()

    val myImagesNames: HashMap<String, String> = hashMapOf(
            Pair("en", "My Images"), Pair("ru", "Мои картинки")
    )

    /**
     * Fixed category list in display order; only "Food" has a defaultName that differs from its
     * id.
     */
    val categories = listOf(
            LocalCat("Nature", hashMapOf(
                    Pair("en", "Nature"), Pair("ru", "Природа")
            ), "Nature"),
            LocalCat("Places", hashMapOf(
                    Pair("en", "Places"), Pair("ru", "Места")
            ), "Places"),
            LocalCat("People", hashMapOf(
                    Pair("en", "People"), Pair("ru", "Люди")
            ), "People"),
            LocalCat("Art", hashMapOf(
                    Pair("en", "Art"), Pair("ru", "Искусство")
            ), "Art"),
            LocalCat("Animals", hashMapOf(
                    Pair("en", "Animals"), Pair("ru", "Животные")
            ), "Animals"),
            LocalCat("Holidays", hashMapOf(
                    Pair("en", "Holidays"), Pair("ru", "Каникулы")
            ), "Holidays"),
            LocalCat("Fantasy", hashMapOf(
                    Pair("en", "Fantasy"), Pair("ru", "Фантазия")
            ), "Fantasy"),
            LocalCat("History", hashMapOf(
                    Pair("en", "History"), Pair("ru", "История")
            ), "History"),
            LocalCat("Food", hashMapOf(
                    Pair("en", "Food and Drinks"), Pair("ru", "Еда и напитки")
            ), "Food and Drinks"),
            LocalCat("Cartoons", hashMapOf(
                    Pair("en", "Cartoons"), Pair("ru", "Мультики")
            ), "Cartoons"),
            LocalCat("Cartoons", hashMapOf(
                    Pair("en", "Cartoons"), Pair("ru", "Мультики")
            ), "Cartoons"),
            LocalCat("Cities", hashMapOf(
                    Pair("en", "Cities"), Pair("ru", "Города")
            ), "Cities"),
            LocalCat("Water", hashMapOf(
                    Pair("en", "Water"), Pair("ru", "Вода")
            ), "Water"),
            LocalCat("Vehicles", hashMapOf(
                    Pair("en", "Vehicles"), Pair("ru", "Техника")
            ), "Vehicles"),
            LocalCat("Science", hashMapOf(
                    Pair("en", "Science"), Pair("ru", "Наука")
            ), "Science"),
            LocalCat("Retro", hashMapOf(
                    Pair("en", "Retro"), Pair("ru", "Ретро")
            ), "Retro"),
            LocalCat("Music", hashMapOf(
                    Pair("en", "Music"), Pair("ru", "Музыка")
            ), "Music"),
            LocalCat("Gothic", hashMapOf(
                    Pair("en", "Gothic"), Pair("ru", "Готика")
            ), "Gothic"),
            LocalCat("Dream", hashMapOf(
                    Pair("en", "Dream"), Pair("ru", "Мечта")
            ), "Dream"),
            LocalCat("Sport", hashMapOf(
                    Pair("en", "Sport"), Pair("ru", "Спорт")
            ), "Sport")
    )

    /**
     * Maps indices 0 to 10 onto 0001 to 0011, index 11 onto 0000 and index 12 onto 0012, so
     * getSpecPath(11) gives "spec/gal_base/0000"; any other index gives an empty string rather
     * than throwing.
     */
    fun getSpecPath(index:Int):String =
        when(index) {
            0 -> "spec/gal_base/0001"
            1 -> "spec/gal_base/0002"
            2 -> "spec/gal_base/0003"
            3 -> "spec/gal_base/0004"
            4 -> "spec/gal_base/0005"
            5 -> "spec/gal_base/0006"
            6 -> "spec/gal_base/0007"
            7 -> "spec/gal_base/0008"
            8 -> "spec/gal_base/0009"
            9 -> "spec/gal_base/0010"
            10 -> "spec/gal_base/0011"
            11 -> "spec/gal_base/0000"
            12 -> "spec/gal_base/0012"
            else -> ""
        }

    /**
     * Fills a Point with the default display's size from the WindowManager, with the width in x
     * and the height in y.
     */
    fun getDisplaySize(context: Context): Point {
        val density = context.resources.displayMetrics.density
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        return point
    }

    @JvmStatic
    fun getContentDir():String =
        NetworkManager.storageUrl + "/contentnp"

    /**
     * For the id "abc" this gives storageUrl + "/contentnp/abc/icon.jpg".
     */
    fun getIconPath(imgId:String): String =
        getContentDir() + "/" + imgId + "/icon.jpg"

    fun extractImageId(text:String?):String? {
        // A null input gives null, just as an input with no match does.
        if (text == null)
            return null
        // Pattern.quote makes the content directory match literally, so characters such as '.' or
        // '?' in the storage URL are not read as regex syntax; the greedy (.*) captures up to the
        // last "/icon.jpg", so the id can contain slashes.
        val regexString = Pattern.quote(getContentDir()) + "/(.*)/icon.jpg"
        val regex = Pattern.compile(regexString)
        val matcher = regex.matcher(text)
        // find(0) searches from the start but does not need the match to begin there, so
        // "…/contentnp/abc/icon.jpg" yields "abc" even when text comes before it.
        return if (matcher.find(0)) matcher.group(1) else null
    }
}
