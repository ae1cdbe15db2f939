/*
 * Maps taps on the in-game options list to actions on the menu listener taken from the
 * OptionsFragment. The position-to-action table depends on the global AppSettings. In lite mode an
 * extra preview toggle sits at position 4, and the frame lock, drawer, feedback and close actions
 * each shift one position later. The preview toggle is handled inline: it flips the fragment's
 * flag, refreshes that row, updates the game surface when it is ready, and saves the choice in the
 * activity's settings.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuListener;
import app.game.callbacks.GameSurfaceView;
import app.settings.AppSettings;
import kotlin.jvm.internal.Intrinsics;

public final class GameMenuClickListener implements AdapterView.OnItemClickListener {

    /**
     * Fragment whose menu receives the actions; it also holds the preview flag that the lite
     * toggle flips.
     */
    public final OptionsFragment owner;

    public GameMenuClickListener(OptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View v, int index, long l) {
        final OptionsFragment frag = this.owner;
        Intrinsics.checkNotNullParameter(frag, "this$0");

        final AppSettings settings = AppSettings.instance;
        // AppSettings must be initialised before any tap; a null instance ends the call with
        // UninitializedPropertyAccessException.
        if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
        }

        // The lite build has an extra preview toggle at position 4
        if (settings.lite) {
            // Position 0 and any position past the table reach default and are ignored.
            switch (index) {
                case 1:
                    ((GameMenuListener) frag.getMenu()).selectMenuTab();
                    break;
                case 2:
                    ((GameMenuListener) frag.getMenu()).toggleSound();
                    break;
                case 3:
                    ((GameMenuListener) frag.getMenu()).toggleBlink();
                    break;
                case 4: {
                    GameMenuListener m = (GameMenuListener) frag.getMenu();
                    final OptionsFragment menu = m.menu;
                    // XOR with true flips the flag, and the refresh that follows redraws row 4 so
                    // the list shows the new state.
                    menu.option3Enabled ^= true;
                    menu.updateItem(4);
                    final GameActivity activity = m.activity;
                    // The surface is only touched once the activity reports it ready; before that,
                    // only the saved setting changes.
                    if (activity.surfaceReady) {
                        final GameSurfaceView surface = activity.surface;

                        if (surface != null) {
                            surface.setPreview(menu.option3Enabled);
                        }

                        activity.updatePreview();
                    }
                    // The setting is saved whether or not the surface was ready, so the choice
                    // persists either way.
                    activity.settings.preview = menu.option3Enabled;
                    activity.saveSettings();
                    break;
                }
                case 5:
                    ((GameMenuListener) frag.getMenu()).toggleFrameLock();
                    break;
                case 6:
                    ((GameMenuListener) frag.getMenu()).closeDrawer();
                    break;
                case 7:
                    ((GameMenuListener) frag.getMenu()).sendFeedback();
                    break;
                case 8:
                    ((GameMenuListener) frag.getMenu()).closeMenu();
                    break;
                default:
                    break;

            }
        } else {
            // Same table without the preview row: positions 4 to 7 here match positions 5 to 8 in
            // lite mode.
            switch (index) {
                case 1:
                    ((GameMenuListener) frag.getMenu()).selectMenuTab();
                    break;
                case 2:
                    ((GameMenuListener) frag.getMenu()).toggleSound();
                    break;
                case 3:
                    ((GameMenuListener) frag.getMenu()).toggleBlink();
                    break;
                case 4:
                    ((GameMenuListener) frag.getMenu()).toggleFrameLock();
                    break;
                case 5:
                    ((GameMenuListener) frag.getMenu()).closeDrawer();
                    break;
                case 6:
                    ((GameMenuListener) frag.getMenu()).sendFeedback();
                    break;
                case 7:
                    ((GameMenuListener) frag.getMenu()).closeMenu();
                    break;
                default:
                    break;
            }
        }
    }
}
