/*
 * Shows the gallery tab of the selector screen. The view is inflated in onCreateView, and init
 * runs once layout is done. init wires the back and sign-in buttons, gets the GalleryModel, shows
 * either the sign-in status block or the preloader depending on AuthManager.authType, then starts
 * loadGallery, whose callback hides the preloader. Both buttons cast the host activity to
 * SelectorActivity.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.model.GalleryModel
import com.minotec.net.puzzleplus.selectorScreen.model.loadGallery

class GalleryFragment : Fragment() {
    lateinit var model: GalleryModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.tab_gallery, container, false)

        // Waiting for layout puts init after onCreateView has returned, because requireView() only
        // finds the view once the fragment holds it.
        if (!view.isLaidOut || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int
                ) {
                    // The listener is removed before init runs, so init runs only once and not
                    // again on later layout changes such as resizes.
                    view.removeOnLayoutChangeListener(this)
                    init()
                }
            })
        } else {
            init()
        }

        return view
    }

    private fun init(){
        requireView().findViewById<Button>(R.id.back_btn).setOnClickListener{
            backBtnPressed()
        }
        requireView().findViewById<Button>(R.id.sign_in_btn).setOnClickListener{
            (requireActivity() as SelectorActivity).showAuthPopup()
        }
        // A provider scoped to this fragment gives back the same GalleryModel instance for as long
        // as the fragment exists.
        model = ViewModelProvider(this)[GalleryModel::class.java]

        // loading icon/sign in
        if (AuthManager.authType == AuthManager.AUTH_NONE) {
            requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE
        }

        // Copying the lateinit property to a local val gives the call a fixed reference.
        val model = model
        // The callback hides the preloader in both auth states; when signed out, the preloader was
        // already invisible.
        model.loadGallery {
            requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
        }
    }

    private fun backBtnPressed(){
        // Throws ClassCastException if hosted by any other activity. The tab host goes back to
        // the categories tab.
        val activity = activity as SelectorActivity
        activity.openCategoriesTab()
    }

    /**
     * Only calls super, so nothing from init is cleaned up here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
