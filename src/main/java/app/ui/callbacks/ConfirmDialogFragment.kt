/*
 * Builds a dialog view titled with the given title, whose list shows the confirm and refuse texts
 * through a ConfirmAdapter; list taps go to a TabItemClickListener built from this fragment.
 */
package app.ui.callbacks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import adapters.ConfirmAdapter

class ConfirmDialogFragment(val title: String, val confText: String, val refuseText: String) : s4.b_2() {

    var listener: ConfirmListener? = null

    override fun A(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.game_info_dialog, container, false)

        // The !! throws a NullPointerException if h() returns null at this point.
        val adapter = ConfirmAdapter(h()!!, confText, refuseText)
        val listView: ListView = view.findViewById(R.id.game_overlay_list)

        view.findViewById<TextView>(R.id.settings_title).setText(title)
        listView.adapter = adapter
        listView.setOnItemClickListener(TabItemClickListener(this))


        return view
    }


    override fun B() {
        println("menu destroyed")
        U = true
    }

    interface ConfirmListener {
        fun onConfirm()
        fun onRefuse()
    }

}
