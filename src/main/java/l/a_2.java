/*
 * Abstract base whose methods d_2 implements over an ActionBarContextView: title and subtitle by
 * text or resource id, a custom view, a menu and its inflater, plus a title-optional flag.
 */
package l;

import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public abstract class a_2 {
  public Object r;
  /**
   * d_2.p records the title-optional flag here before passing it on.
   */
  public boolean s;

  public abstract void c();

  public abstract View d();

  public abstract MenuBuilder e();

  public abstract MenuInflater f();

  public abstract CharSequence g();

  public abstract CharSequence h();

  public abstract void i();

  public abstract boolean j();

  public abstract void k(View paramView);

  public abstract void l(int paramInt);

  public abstract void m(CharSequence paramCharSequence);

  public abstract void n(int paramInt);

  public abstract void o(CharSequence paramCharSequence);

  public abstract void p(boolean paramBoolean);
}
