/*
 * Shows a titled confirm-or-refuse list in the drawer. onCreateView inflates the restart_menu
 * layout and sets the title text. It backs the list with a ConfirmMenuAdapter built from the two
 * button texts and hands item clicks to a ListDrawerMenuItemClickListener bound to this fragment.
 * Listener's onConfirm and onRefuse are the two outcomes.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.view.menu.adapter.ConfirmMenuAdapter
import com.minotec.net.puzzleplus.view.DrawerMenuFragment
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenuItemClickListener

/**
 * The title and both button texts come in through the constructor, not through fragment arguments.
 */
class ConfirmMenu(val title: String, val confText: String,
    val refuseText: String) : DrawerMenuFragment() {

    interface Listener {
        fun onConfirm()
        fun onRefuse()
    }

    /**
     * Internal, so only this module can read it; code elsewhere sets it through setListener.
     */
    internal var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.restart_menu, container, false)

        // context!! throws NullPointerException if the fragment has no context when its view is
        // created.
        val adapter = ConfirmMenuAdapter(context!!, confText, refuseText)

        val list = root.findViewById<ListView>(R.id.list)
        root.findViewById<TextView>(R.id.title).apply {
            text = title
        }
        list.adapter = adapter

        list.onItemClickListener = ListDrawerMenuItemClickListener(this)

        return root
    }

    override fun onDestroy() {
        // Writes a line to standard output on each destroy.
        println("menu destroyed")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
