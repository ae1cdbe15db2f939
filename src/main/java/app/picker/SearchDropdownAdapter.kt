/*
 * Supplies the rows of a tag dropdown together with the filter that fills them. performFiltering
 * reads tags from the database, either matching the typed text or all tags grouped under letter
 * headers, and publishResults replaces tags and notifies the list. getView and isEnabled both
 * treat strings of the form "----X----" as group headers: they are drawn large and centred and
 * cannot be selected. While defaultTags is set, each filter pass returns a fixed localized list,
 * and its first entry is disabled.
 */
package app.picker

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.TextView
import app.colors.ColorPickListener
import app.settings.AppSettings
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import java.sql.SQLException
import java.util.Collections
import java.util.regex.Pattern

class SearchDropdownAdapter(val context: Context) : BaseAdapter(), Filterable {

    var helper: ColorPickListener? = null
    var tags: List<String> = listOf()
    var groupHeaders: Boolean = false
    /**
     * Each entry maps a language key ("en" or "ru") to the text shown for that entry.
     */
    val defaultTagList: List<Map<String, String>>
    /**
     * While true, filtering ignores the database results and returns defaultTagList, and the first
     * row is disabled.
     */
    var defaultTags = true

    init {
        val str = context.getResources().getString(R.string.bad_no_premium)
        val str2 = context.getResources().getString(R.string.bad_no_premium)
        defaultTagList = listOf(
            mapOf("en" to str, "ru" to str2),
            mapOf("en" to "People", "ru" to "Люди"),
            mapOf("en" to "Cat", "ru" to "Кот"),
            mapOf("ru" to "Природа", "en" to "Nature"),
            mapOf("ru" to "Все...", "en" to "All...")
        )
    }

    override fun getFilter(): Filter {
        return SearchDropdownFilter()
    }

    override fun getItem(position: Int): Any {
        return tags[position]
    }

    override fun getCount(): Int {
        return tags.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun isEnabled(position: Int): Boolean {
        var enabled = true
        // The first default entry acts as a non-selectable caption.
        if (defaultTags && position == 0) {
            enabled = false
        }

        if (groupHeaders) {
            val tag = tags[position]
            // Matches "----" alone or any text wrapped as "----X----", which is the form the
            // filter gives group headers.
            val pattern = Pattern.compile("^----(.*----)?$")
            val groupHeader = pattern.matcher(tag).matches()
            if (groupHeader) {
                enabled = false
            }
        }
        return enabled
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val tag = tags[position]
        val pattern = Pattern.compile("^----(.*----)?$")
        val groupHeader = pattern.matcher(tag).matches()


        // The touch listener is attached only when a row is first inflated, so each row view gets
        // one listener for its whole life.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false)
            convertView!!.setOnTouchListener(TouchDownAction(this))
        }

        val tagTV = convertView.findViewById<TextView>(R.id.tag)
        if (tagTV != null) {


            tagTV.text = tags[position]
            // Both branches set size, gravity and colour, so a reused row does not keep header
            // styling when it shows a tag, or the reverse.
            if (groupHeader) {
                tagTV.textSize = 20f
                (tagTV.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                tagTV.setTextColor(context.getResources().getColor(R.color.c_bg))
            } else {
                tagTV.textSize = 14f
                (tagTV.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
                tagTV.setTextColor(context.getResources().getColor(R.color.lb_light_background))
            }
        }
        return convertView
    }

    inner class SearchDropdownFilter : Filter() {

        /**
         * Android's Filter runs this off the main thread. A null constraint skips the database
         * entirely and yields an empty list, or the defaults when defaultTags is set.
         */
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val filterResults = Filter.FilterResults()
            var tagList: MutableList<String> = mutableListOf()

            var result: List<Tag>
            if (constraint != null) {
                // The constraint is wrapped in percent signs as a contains-style LIKE pattern. In
                // grouped mode all tags are loaded and the pattern is ignored.
                val search = "%$constraint%"
                try {
                    result = if (!groupHeaders) {
                        JigsawDatabase.getInstance(null).getTagsDao().search(search)
                    } else {
                        JigsawDatabase.getInstance(null).getTagsDao().all
                    }
                } catch (e: SQLException) {
                    // A database error is printed and filtering continues with no results.
                    val SQL_ERROR_TAG = "~db:error:"
                    System.out.println(SQL_ERROR_TAG + e)
                    result = listOf()
                }

                if (groupHeaders) {
                    // Tags are bucketed by their upper-cased first character, and the sorted keys
                    // produce rows such as "----C----", "Cat", "Cave".
                    val temp = mutableMapOf<Char, MutableList<String>>()
                    for (t in result) {
                        val str = t.tagDisplay.get(0).uppercaseChar()
                        if (!temp.containsKey(str)) {
                            temp.put(str, mutableListOf(t.tagDisplay))
                        } else {
                            temp.get(str)?.add(t.tagDisplay)
                        }
                    }
                    // clear old data
                    tagList = mutableListOf()

                    val keys = temp.keys.toMutableList()
                    Collections.sort(keys)
                    for (t in keys) {
                        tagList.add("----" + t + "----")
                        val tags = temp.get(t)
                        if (tags != null && !tags.isEmpty()) {
                            tagList.addAll(tags)
                        }
                    }
                } else {

                    for (t in result) {
                        // Tags that start with the typed text, ignoring case, are added first, in
                        // database order.
                        val tag = t.tagDisplay.lowercase()
                        val constr = constraint.toString().lowercase()
                        if (tag.indexOf(constr) == 0)
                        {
                            tagList.add(t.tagDisplay)
                        }
                    }
                    // add other options
                    if (tagList.size < 3) {
                        for (t in result) {
                            if (tagList.indexOf(t.tagDisplay) == -1) {
                                tagList.add(t.tagDisplay)
                            }
                        }
                    }
                }
            }
            // The default list replaces whatever the search produced.
            if (defaultTags) {
                tagList.clear()
                for (item in defaultTagList) {
                    var locale = AppSettings.instance.language
                    // Any language other than "ru" uses the English text.
                    if (locale != "ru") {
                        locale = "en"
                    }
                    val tag = (item as Map<String, String>).get(locale)
                    // An entry missing the chosen language shows "no tag".
                    tagList.add(tag ?: "no tag")
                }
                filterResults.values = tagList
                filterResults.count = tagList.size
            } else {
                filterResults.values = tagList
                filterResults.count = tagList.size
            }

            return filterResults
        }

        override fun publishResults(contraint: CharSequence?, results: Filter.FilterResults?) {
            if (results != null) {
                // Relies on performFiltering storing a mutable list that is an ArrayList at
                // runtime, and copies it into a read-only list.
                tags = (results.values as ArrayList<String>).toList()
            } else {
                tags = listOf()
            }

            // A non-empty result refreshes the list, and an empty or null one invalidates it.
            if (results != null && results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }

        }
    }

}
