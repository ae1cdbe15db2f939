/*
 * Pairs a NativeAdView, which getRoot returns as the root, with one FrameLayout. The constructor
 * stores both without checks, and since both fields are final the pair never changes.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAdView;

import app.binding.RootViewProvider;

public final class NativeAdBinding implements RootViewProvider {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final FrameLayout mediaContainer;

  public NativeAdBinding(@NonNull NativeAdView rootView, @NonNull FrameLayout mediaContainer) {
    this.rootView = rootView;
    this.mediaContainer = mediaContainer;
  }



  @Override
public @NonNull View getRoot() {
    return rootView;
  }


}
