/*
 * Holds references to the views of one search layout. The constructor stores its eleven arguments
 * in final fields of the same names, and getRoot returns the ConstraintLayout root.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.minotec.net.puzzleplus.misc.InstantAutoComplete;

import app.binding.RootViewProvider;

public final class SearchBinding implements RootViewProvider {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView resultsList;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final FrameLayout searchContainer;

  /**
   * Typed as InstantAutoComplete rather than a plain text view, so callers can use its own members
   * without a cast.
   */
  @NonNull
  public final InstantAutoComplete queryInput;

  @NonNull
  public final ImageButton voiceButton;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  /**
   * Values are stored by position without checks. backButton and submitButton are both Buttons, so
   * swapping them compiles unnoticed.
   */
  public SearchBinding(@NonNull ConstraintLayout rootView, @NonNull Button backButton,
      @NonNull View divider, @NonNull RecyclerView resultsList, @NonNull ProgressBar loadingBar,
      @NonNull Button submitButton, @NonNull FrameLayout searchContainer,
      @NonNull InstantAutoComplete queryInput, @NonNull ImageButton voiceButton,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.divider = divider;
    this.resultsList = resultsList;
    this.loadingBar = loadingBar;
    this.submitButton = submitButton;
    this.searchContainer = searchContainer;
    this.queryInput = queryInput;
    this.voiceButton = voiceButton;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
  }



  /**
   * Returns the final rootView, unchanged for the life of the binding.
   */
  @Override
public @NonNull View getRoot() {
    return rootView;
  }


}
