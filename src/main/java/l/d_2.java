/*
 * Implements a_2 on top of an ActionBarContextView u, forwarding title, subtitle, custom-view and
 * title-optional calls to it, and acts as the MenuBuilder callback for menu y. Menu selections and
 * mode changes are routed through v, and c() hands the instance to v once. Resource-id setters
 * resolve strings with context t before delegating to the text setters.
 */
package l;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class d_2 extends a_2 implements MenuBuilder.Callback {
  public i.g_2.c_2 v;

  public Context t;

  public ActionBarContextView u;

  /**
   * The custom view is held weakly, so d() may return null once the view has been collected, even
   * after k set it.
   */
  public WeakReference<View> w;

  public boolean x;

  public MenuBuilder y;

  @Override
  public final boolean onMenuItemSelected(MenuBuilder paramMenuBuilder, MenuItem paramMenuItem) {
    return this.v.a.b(this, paramMenuItem);
  }

  @Override
  public final void onMenuModeChange(MenuBuilder paramMenuBuilder) {
    // A menu mode change first re-runs i(), which passes this and y to v, then calls l() on u.u
    // only when it is non-null.
    i();
    androidx.appcompat.widget.a_2 localActionMenuPresenter = this.u.u;
    if (localActionMenuPresenter != null)
      localActionMenuPresenter.l();
  }

  @Override
  public final void c() {
    // x makes c() run once, so later calls return before reaching v again.
    if (this.x)
      return;
    this.x = true;
    this.v.a(this);
  }

  @Override
  public final View d() {
    WeakReference localWeakReference = this.w;
    if (localWeakReference != null)
      return (View)localWeakReference.get();
    return null;
  }

  @Override
  public final MenuBuilder e() {
    return this.y;
  }

  @Override
  public final MenuInflater f() {
    return new f_2(this.u.getContext());
  }

  @Override
  public final CharSequence g() {
    return this.u.getSubtitle();
  }

  @Override
  public final CharSequence h() {
    return this.u.getTitle();
  }

  @Override
  public final void i() {
    this.v.b(this, this.y);
  }

  @Override
  public final boolean j() {
    return this.u.J;
  }

  @Override
  public final void k(View paramView) {
    this.u.setCustomView(paramView);
    WeakReference weakReference;
    if (paramView != null) {
      weakReference = new WeakReference(paramView);
    } else {
      weakReference = null;
    }
    this.w = weakReference;
  }

  @Override
  public final void l(int paramInt) {
    m(this.t.getString(paramInt));
  }

  @Override
  public final void m(CharSequence paramCharSequence) {
    this.u.setSubtitle(paramCharSequence);
  }

  @Override
  public final void n(int paramInt) {
    o(this.t.getString(paramInt));
  }

  @Override
  public final void o(CharSequence paramCharSequence) {
    this.u.setTitle(paramCharSequence);
  }

  @Override
  public final void p(boolean paramBoolean) {
    this.s = paramBoolean;
    this.u.setTitleOptional(paramBoolean);
  }
}
