/*
 * Open Fragment base class whose onDestroyView override only calls the superclass.
 */
package com.minotec.net.puzzleplus.view

import androidx.fragment.app.Fragment

open class DrawerMenuFragment: Fragment() {
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
