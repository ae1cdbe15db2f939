/*
 * Holds references to the views of another game-screen layout. It has exactly the fields of
 * GameScreenBinding, in the same constructor order, adContainer included. Because it is a separate
 * class, callers can tell by type which layout a binding came from. The constructor stores its
 * twenty-seven arguments in final fields, and getRoot returns the DrawerLayout root.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu;

import app.binding.RootViewProvider;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public final class GameScreenTabletBinding implements RootViewProvider {
  /**
   * getRoot returns this field. It is fixed once constructed, like every field here.
   */
  @NonNull
  public final DrawerLayout rootView;

  /**
   * Present here and in GameScreenBinding, but absent from GameScreenLandscapeBinding, so shared
   * code cannot assume every game-screen binding has it.
   */
  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final DrawerLayout sideDrawer;

  @NonNull
  public final View scrim;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final ImageButton undoButton;

  @NonNull
  public final FrameLayout undoContainer;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final KonfettiView confettiView;

  @NonNull
  public final TwoFragmentDrawerMenu drawerMenu;

  @NonNull
  public final ImageButton hintButton;

  @NonNull
  public final FrameLayout hintContainer;

  /**
   * hintProgress and loadingProgress are both ProgressBars. Only their positions in the
   * constructor tell them apart, so an argument mix-up compiles without warning.
   */
  @NonNull
  public final ProgressBar hintProgress;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final FrameLayout shuffleContainer;

  @NonNull
  public final FrameLayout trayContainer;

  @NonNull
  public final FrameLayout boardContainer;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Typed as Tray rather than as a plain View, so callers use its members directly.
   */
  @NonNull
  public final Tray tray;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final FrameLayout pauseContainer;

  @NonNull
  public final TextView timerText;

  public GameScreenTabletBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull DrawerLayout sideDrawer, @NonNull View scrim, @NonNull ImageButton menuButton,
      @NonNull FrameLayout menuContainer, @NonNull ImageButton undoButton,
      @NonNull FrameLayout undoContainer, @NonNull TextView scoreText,
      @NonNull KonfettiView confettiView, @NonNull TwoFragmentDrawerMenu drawerMenu,
      @NonNull ImageButton hintButton, @NonNull FrameLayout hintContainer,
      @NonNull ProgressBar hintProgress, @NonNull ImageButton shuffleButton,
      @NonNull FrameLayout shuffleContainer, @NonNull FrameLayout trayContainer,
      @NonNull FrameLayout boardContainer, @NonNull ImageView previewImage,
      @NonNull ProgressBar loadingProgress, @NonNull Tray tray,
      @NonNull ConstraintLayout bottomBar, @NonNull FrameLayout bottomContainer,
      @NonNull ImageButton pauseButton, @NonNull FrameLayout pauseContainer,
      @NonNull TextView timerText) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.contentLayout = contentLayout;
    this.sideDrawer = sideDrawer;
    this.scrim = scrim;
    this.menuButton = menuButton;
    this.menuContainer = menuContainer;
    this.undoButton = undoButton;
    this.undoContainer = undoContainer;
    this.scoreText = scoreText;
    this.confettiView = confettiView;
    this.drawerMenu = drawerMenu;
    this.hintButton = hintButton;
    this.hintContainer = hintContainer;
    this.hintProgress = hintProgress;
    this.shuffleButton = shuffleButton;
    this.shuffleContainer = shuffleContainer;
    this.trayContainer = trayContainer;
    this.boardContainer = boardContainer;
    this.previewImage = previewImage;
    this.loadingProgress = loadingProgress;
    this.tray = tray;
    this.bottomBar = bottomBar;
    this.bottomContainer = bottomContainer;
    this.pauseButton = pauseButton;
    this.pauseContainer = pauseContainer;
    this.timerText = timerText;
  }



  /**
   * Returns the final rootView set by the constructor.
   */
  @Override
public @NonNull View getRoot() {
    return rootView;
  }


}
