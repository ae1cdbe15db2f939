/*
 * Gathers view helpers: the display size in pixels, extraction of a content id from a CDN icon
 * URL, and a fixed category list with English and Russian names. Each category entry and the two
 * section-name maps are keyed by language code, and every category also carries a default name.
 */
package com.minotec.net.puzzleplus.misc

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ViewConfig {

    /**
     * Returns the default display's size from WindowManager through Display.getSize, which may
     * leave out system decorations such as the navigation bar.
     */
    fun getAppUsableScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        val density = metrics.density // or metrics.xdpi, ydpi

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        println("------------")
        return size
    }

    fun uidFromIconUrl(iconUrl: String?) : String? {
        if (iconUrl == null) return null
        val regex = "${Regex.escape("https://cdn.example/contentnp")}/(.*)/icon.jpg".toRegex()
        return regex.find(iconUrl)?.groupValues?.getOrNull(1)
    }

    /**
     * One category: an id, names keyed by language code, and a fallback name.
     */
    data class LocalCat (
        val id: String,
        val name_localized : HashMap<String, String>,
        val defaultName: String,
    )

    /**
     * Fixed category list; every entry has both an en and a ru name.
     */
    val LOCAL_CATEGORIES = listOf(
        LocalCat("Nature", hashMapOf("en" to "Nature", "ru" to "Природа"),"Nature"),
        LocalCat("Places", hashMapOf("en" to "Places", "ru" to "Места"),"Places"),
        LocalCat("People", hashMapOf("en" to "People", "ru" to "Люди"),"People"),
        LocalCat("Art", hashMapOf("en" to "Art", "ru" to "Искусство"),"Art"),
        LocalCat("Animals", hashMapOf("en" to "Animals", "ru" to "Животные"),"Animals"),
        LocalCat("Holidays", hashMapOf("en" to "Holidays", "ru" to "Каникулы"),"Holidays"),
        LocalCat("Fantasy", hashMapOf("en" to "Fantasy", "ru" to "Фантазия"),"Fantasy"),
        LocalCat("History", hashMapOf("en" to "History", "ru" to "История"),"History"),
        LocalCat("Food", hashMapOf("en" to "Food and Drinks", "ru" to "Еда и напитки"),"Food and Drinks"),
        LocalCat("Cartoons", hashMapOf("en" to "Cartoons", "ru" to "Мультики"),"Cartoons"),
        LocalCat("Cartoons", hashMapOf("en" to "Cartoons", "ru" to "Мультики"),"Cartoons"),
        LocalCat("Cities", hashMapOf("en" to "Cities", "ru" to "Города"),"Cities"),
        LocalCat("Water", hashMapOf("en" to "Water", "ru" to "Вода"),"Water"),
        LocalCat("Vehicles", hashMapOf("en" to "Vehicles", "ru" to "Техника"),"Vehicles"),
        LocalCat("Science", hashMapOf("en" to "Science", "ru" to "Наука"),"Science"),
        LocalCat("Retro", hashMapOf("en" to "Retro", "ru" to "Ретро"),"Retro"),
        LocalCat("Music", hashMapOf("en" to "Music", "ru" to "Музыка"),"Music"),
        LocalCat("Gothic", hashMapOf("en" to "Gothic", "ru" to "Готика"),"Gothic"),
        LocalCat("Dream", hashMapOf("en" to "Dream", "ru" to "Мечта"),"Dream"),
        LocalCat("Sport", hashMapOf("en" to "Sport", "ru" to "Спорт"),"Sport"),
    )

    /**
     * Name maps for the user-image and downloaded-pack sections, keyed by language code like the
     * categories.
     */
    val MY_IMAGES = hashMapOf("en" to "My Images", "ru" to "Мои картинки")
    val DPACKS_NAME = hashMapOf("en" to "Downloaded Puzzles", "ru" to "Загруженные пазлы")
}
