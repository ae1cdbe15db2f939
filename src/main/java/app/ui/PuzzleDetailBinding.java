/*
 * Holds references to the views of one puzzle detail layout, so callers reach each view through a
 * field. The constructor copies its twenty-one arguments one to one into final fields of the same
 * names, and getRoot returns the ConstraintLayout root.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.minotec.net.puzzleplus.view.AlphaImage;
import com.minotec.net.puzzleplus.view.ImageEnc;

import app.binding.RootViewProvider;

public final class PuzzleDetailBinding implements RootViewProvider {
  /**
   * getRoot returns this field. contentLayout is a second ConstraintLayout, stored separately and
   * not tied to this one by anything here.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final Button playButton;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button favoriteButton;

  /**
   * encryptedImage and thumbnail are typed as ImageEnc and AlphaImage rather than as ImageView, so
   * callers can use their own members without casting.
   */
  @NonNull
  public final ImageEnc encryptedImage;

  @NonNull
  public final AlphaImage thumbnail;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final ImageView badgeImage;

  /**
   * loadingBar and progressBar are both ProgressBars. Only their constructor positions tell them
   * apart.
   */
  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final Button startButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ListView piecesList;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Arguments are assigned by position with no null checks. Six parameters are Buttons and four
   * are TextViews, so reordering any of them still compiles but puts views in the wrong fields.
   */
  public PuzzleDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull Button shareButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView coverImage, @NonNull Button playButton, @NonNull View divider,
      @NonNull TextView descriptionText, @NonNull Button favoriteButton,
      @NonNull ImageEnc encryptedImage, @NonNull AlphaImage thumbnail,
      @NonNull TextView ratingText, @NonNull ImageView badgeImage, @NonNull ProgressBar loadingBar,
      @NonNull Button retryButton, @NonNull View footerDivider, @NonNull TextView footerText,
      @NonNull Button startButton, @NonNull Button cancelButton, @NonNull ListView piecesList,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.shareButton = shareButton;
    this.contentLayout = contentLayout;
    this.coverImage = coverImage;
    this.playButton = playButton;
    this.divider = divider;
    this.descriptionText = descriptionText;
    this.favoriteButton = favoriteButton;
    this.encryptedImage = encryptedImage;
    this.thumbnail = thumbnail;
    this.ratingText = ratingText;
    this.badgeImage = badgeImage;
    this.loadingBar = loadingBar;
    this.retryButton = retryButton;
    this.footerDivider = footerDivider;
    this.footerText = footerText;
    this.startButton = startButton;
    this.cancelButton = cancelButton;
    this.piecesList = piecesList;
    this.progressBar = progressBar;
  }



  /**
   * Always returns the same root, because rootView is final and only the constructor sets it.
   */
  @Override
public @NonNull View getRoot() {
    return rootView;
  }


}
