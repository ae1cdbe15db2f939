/*
 * Supplies tag suggestions for a search field by running a database query inside a Filter and
 * showing the results as text rows. performFiltering builds a list of strings in one of three
 * ways: the fixed localized DEFAULT_TAGS when default is set, every cached tag grouped under
 * "----X----" separator rows when lettered is set, or a substring search with prefix matches
 * first. publishResults stores that list in lastSuggestion, and getCount, getItem, getView and
 * isEnabled all read from it. The default and lettered flags affect both filtering and which rows
 * can be selected.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.sql.SQLException
import java.util.Locale

class SearchAdapter(
    val context: Context
) :
    BaseAdapter(), Filterable {

    /**
     * When true, performFiltering throws away whatever it found and returns DEFAULT_TAGS instead,
     * and isEnabled turns off position 0.
     */
    var default: Boolean = true
    /**
     * Each entry maps a locale code to a label and is looked up with
     * AppData.instance.localeCoerced; a locale with no key shows "no tag".
     */
    val DEFAULT_TAGS = listOf(
        // first entry is disabled while the default list is shown
        mapOf(
            "en" to context.resources.getString(R.string.searchDiscover),
            "ru" to context.resources.getString(R.string.searchDiscover)
        ),
        mapOf("en" to "People", "ru" to "Люди"),
        mapOf("en" to "Cat", "ru" to "Кот"),
        mapOf("ru" to "Природа", "en" to "Nature"),
        mapOf("ru" to "Все...", "en" to "All...")
    )

    /**
     * Holds the rows currently shown and is replaced as a whole on each publishResults; getView
     * and isEnabled index into it directly.
     */
    var lastSuggestion: List<String> = emptyList()

    /**
     * When true, the query text is ignored and every cached tag is listed alphabetically by first
     * letter, with separator rows that isEnabled disables.
     */
    var lettered: Boolean = false
    /**
     * Called on ACTION_DOWN for any row, before normal click handling.
     */
    var onItemTouched: (() -> Unit)? = null

    override fun getCount(): Int {
        return lastSuggestion.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * A null query gives an empty list unless default is set. Filter calls this method on
             * a worker thread, so the blocking database call is made here.
             */
            override fun performFiltering(p0: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                var items = arrayListOf<String>()

                if (p0 != null) {
                    // Substring LIKE pattern used only by the non-lettered search.
                    val like = "%${p0}%"
                    val tags: List<Tag> = try {
                        if (lettered) {
                            JigsawDatabase.invoke(null)
                                .tagsDao().getCachedTags()
                        } else {
                            JigsawDatabase.invoke(null)
                                .tagsDao().searchTags(like)
                        }
                    } catch (e: SQLException) {
                        println("~db:error:$e")
                        listOf()
                    }

                    if (lettered) {
                        // get starting character of tag
                        val chapters: MutableMap<Char, MutableList<String>> = mutableMapOf()
                        tags.forEach {
                            // The key is uppercased but the tag keeps its case, so "cat", "Car"
                            // and "dog" become C:[cat, Car] and D:[dog].
                            val key: Char = it.tagDisplay[0].uppercaseChar()
                            val value: String = it.tagDisplay

                            if (!chapters.containsKey(key)) {
                                val temp = mutableListOf(value)
                                chapters[key] = temp
                            } else {
                                chapters[key]?.add(value)
                            }
                        }

                        val temp: MutableList<String> = mutableListOf()
                        // With the keys sorted, the example gives [----C----, cat, Car, ----D----,
                        // dog]; tags inside a chapter stay in the order the DAO returned them.
                        chapters.keys.toMutableList().sorted().forEach {
                            temp.add("----$it----")
                            val value: List<String>? = chapters[it]
                            if (value != null) {
                                if (value.isNotEmpty()) {
                                    temp.addAll(value)
                                }
                            }
                        }
                        items = ArrayList(temp)
                    } else {
                        // Case-insensitive prefix matches come first: for query "ca" and tags
                        // [Cat, Scary, Cake] this gives [Cat, Cake].
                        tags.forEach {
                            if (it.tagDisplay.lowercase(Locale.getDefault())
                                    .indexOf(p0.toString().lowercase(Locale.getDefault())) == 0
                            ) {
                                items.add(it.tagDisplay)
                            }
                        }

                        // With fewer than three prefix hits, the remaining tags not already listed
                        // are added, so the example becomes [Cat, Cake, Scary].
                        if (items.size < 3) {
                            tags.forEach {
                                if (items.indexOf(it.tagDisplay) == -1) {
                                    items.add(it.tagDisplay)
                                }
                            }
                        }
                    }
                }

                // The database search still runs in this case, but its items are cleared.
                if (default) {
                    items.clear()
                    DEFAULT_TAGS.forEach {
                        val elem: String = it[AppData.instance.localeCoerced] ?: "no tag"
                        items.add(elem)
                    }
                    filterResults.values = items // tags
                    filterResults.count = items.size
                } else {
                    filterResults.values = items // tags
                    filterResults.count = items.size
                }

                return filterResults
            }

            override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                // last query result -- last tags suggestion
                if (p1 != null) {
                    // The cast holds because performFiltering always stores an ArrayList<String>.
                    val res = p1.values as ArrayList<String>
                    lastSuggestion = res.toList()
                } else {
                    lastSuggestion = listOf()
                }

                // An empty result invalidates the data set rather than just reporting a change.
                if (p1 != null && p1.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun getItem(p0: Int): String {
        return lastSuggestion[p0]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(p0: Int): Long {
        return 0
    }

    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
        val lastSeparator = isChapter(lastSuggestion[p0])

        var out = p1
        if (out == null) {
            out = LayoutInflater.from(context).inflate(R.layout.item_search, p2, false)
            // The listener is attached only when a view is inflated, and recycled views keep it;
            // returning false leaves the touch unconsumed, so clicks still happen.
            out.setOnTouchListener { view, motionEvent ->
                if (motionEvent != null) {
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        onItemTouched?.invoke()
                    }
                }
                false
            }
        }

        out?.findViewById<TextView>(R.id.text)?.let {
            it.text = lastSuggestion[p0]
            // Both branches set size, gravity and color because a recycled view may have been
            // styled as the other kind of row.
            if (lastSeparator) {
                it.textSize = 20.0f
                (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                it.setTextColor(context.resources.getColor(R.color.defaultText))
            } else {
                it.textSize = 14.0f
                (it.layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.CENTER_VERTICAL
                it.setTextColor(context.resources.getColor(R.color.background_red))
            }
        }
        return out!!
    }

    fun isChapter(item: String): Boolean {
        // Matches "----" on its own or any text that starts and ends with "----", such as
        // "----C----".
        return Regex("^----(.*----)?\$").matches(item)
    }

    /**
     * Positions are not bounds-checked against lastSuggestion in lettered mode.
     */
    override fun isEnabled(position: Int): Boolean {
        var res = true
        if (default && position == 0) res = false
        if (lettered) {
            if (isChapter(lastSuggestion[position])) res = false
        }
        return res
    }
}
