/*
 * Gives game-screen code one accessor per shared view, whichever game screen binding is in use,
 * and also acts as a result callback and an object factory. The single layoutHolder field takes a
 * different type depending on which members are used. The view getters cast it to ViewBinding and
 * choose a field by testing it against the tablet, standard and landscape bindings in turn. a and
 * m cast it to Mr and post into it, and get casts it to N0.m_2. Each use therefore depends on the
 * constructor having received an object of the matching type; otherwise a ClassCastException
 * appears only when that member is called.
 */
package ads.signals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import app.ui.GameScreenBinding;
import app.ui.GameScreenLandscapeBinding;
import app.ui.GameScreenTabletBinding;

import com.google.android.gms.internal.ads.MN;
import com.google.android.gms.internal.ads.Mr;
import com.google.android.gms.internal.ads.NN;
import com.google.android.gms.internal.ads.bM;
import com.google.android.gms.internal.ads.jr;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu;

import I1.C_2;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public final class GameViewsHolder implements bM, j1.b_2 {
  /**
   * It is public and not final, so it can be reassigned after construction. Its runtime type
   * decides which members work: a ViewBinding for the getters, an Mr for a and m, or an N0.m_2 for
   * get.
   */
  public Object layoutHolder;

  /**
   * The holder is taken untyped and nothing is checked here, so a wrong type only fails later, in
   * the member that casts it.
   */
  public GameViewsHolder(Object layoutHolder) {
    this.layoutHolder = layoutHolder;
  }

  /**
   * Leaves layoutHolder null until it is assigned. A view getter then reaches its "incorrect
   * layout" throw, because null fails every instanceof. a, m and get fail with
   * NullPointerException when they lock on the null holder or read from it.
   */
  public GameViewsHolder() {}

  /**
   * This is the success path: the C_2 result is wrapped in an MN built with the constant 4 and
   * handed to the listener's O method.
   */
  @Override
  public void a(Object result) {
    jr listener = (Mr) layoutHolder;
    C_2 signals = (C_2) result;
    // The lock is the listener object itself, the same monitor m uses, so a post from a and a post
    // from m never run O at the same time through this class.
    synchronized (listener) {
      listener.O(new MN(4, signals));
    }
  }

  /**
   * The landscape branch returns null rather than a field, so callers must null-check the result
   * before using it. The tablet and standard branches return their own field.
   */
  public FrameLayout getBannerContainer() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    // Checks run tablet, then standard, then landscape, and the first instanceof that matches
    // wins; every getter below repeats this same dispatch.
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).bannerContainer;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).bannerContainer;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return null;
    }
    // Any other binding type ends here. sneakyThrow lets a checked Exception escape although this
    // getter declares no throws clause, so the compiler never makes callers handle it.
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ConstraintLayout getContentLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).contentLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).contentLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).contentLayout;
    }
    // Adding a new screen binding means adding a branch to this getter and to every other one; a
    // getter without the branch falls through to its throw for that binding.
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public DrawerLayout getDrawerLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).drawerLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).drawerLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).drawerLayout;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  /**
   * Unlike most getters here, this one declares throws Exception and throws plainly, so callers
   * must catch or declare it. getNextButton, getRetryButton, getImageView and getCloseButton have
   * the same form.
   */
  public ImageButton getPrevButton() throws Exception {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).prevButton;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).prevButton;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).prevButton;
    }
    throw new Exception("incorrect layout");
  }

  public ImageButton getNextButton() throws Exception {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).nextButton;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).nextButton;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).nextButton;
    }
    throw new Exception("incorrect layout");
  }

  public TextView getTitleView() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).titleView;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).titleView;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).titleView;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public KonfettiView getConfettiView() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).confettiView;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).confettiView;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).confettiView;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public TwoFragmentDrawerMenu getSideMenu() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).sideMenu;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).sideMenu;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).sideMenu;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ImageButton getMenuButton() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).menuButton;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).menuButton;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).menuButton;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ProgressBar getProgressBar() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).progressBar;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).progressBar;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).progressBar;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ImageButton getRetryButton() throws Exception {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).retryButton;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).retryButton;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).retryButton;
    }
    throw new Exception("incorrect layout");
  }

  /**
   * getOverlayLayout, getLoadingLayout and getTopLayout all return FrameLayout but read three
   * separate fields, so swapping one call for another compiles yet returns a different view.
   */
  public FrameLayout getOverlayLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).overlayLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).overlayLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).overlayLayout;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public FrameLayout getLoadingLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).loadingLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).loadingLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).loadingLayout;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ImageView getImageView() throws Exception {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).imageView;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).imageView;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).imageView;
    }
    throw new Exception("incorrect layout");
  }

  /**
   * getLoadingBar and getProgressBar both return ProgressBar but read different fields, loadingBar
   * and progressBar.
   */
  public ProgressBar getLoadingBar() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).loadingBar;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).loadingBar;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).loadingBar;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public Tray getTray() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).tray;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).tray;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).tray;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ConstraintLayout getRootLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).rootLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).rootLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).rootLayout;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  public ImageButton getCloseButton() throws Exception {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).closeButton;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).closeButton;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).closeButton;
    }
    throw new Exception("incorrect layout");
  }

  public FrameLayout getTopLayout() {
    ViewBinding binding = (ViewBinding) layoutHolder;
    if (binding instanceof GameScreenTabletBinding) {
      return ((GameScreenTabletBinding) binding).topLayout;
    } else if (binding instanceof GameScreenBinding) {
      return ((GameScreenBinding) binding).topLayout;
    } else if (binding instanceof GameScreenLandscapeBinding) {
      return ((GameScreenLandscapeBinding) binding).topLayout;
    }
    throw sneakyThrow(new Exception("incorrect layout"));
  }

  /**
   * Builds a new o1.t on each call from three inputs: the Context held in the r field of an N0.m_2
   * layoutHolder, the value from o1.t.u, and the fixed name
   * com.google.android.datatransport.events.
   */
  @Override
  public Object get() {
    Context context = (Context) ((N0.m_2) layoutHolder).r;
    // The Integer from Integer.valueOf is auto-unboxed into the int that the o1.t constructor
    // receives.
    int version = Integer.valueOf(o1.t.u);
    return new o1.t(version, context, "com.google.android.datatransport.events");
  }

  /**
   * This is the failure path: it posts an NN built with the constant 1 and only the throwable's
   * message, not the throwable itself. getMessage may return null, and that null is passed on
   * unchanged.
   */
  @Override
  public void m(Throwable e) {
    jr listener = (Mr) layoutHolder;
    String message = e.getMessage();
    synchronized (listener) {
      listener.O(new NN(1, message));
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so no cast happens at runtime and the original
    // throwable is thrown as it is. Call sites infer T as RuntimeException. The RuntimeException
    // return type lets them write throw sneakyThrow(...), so the compiler sees the branch end even
    // though this method never returns normally.
    throw (T) thrown;
  }
}
