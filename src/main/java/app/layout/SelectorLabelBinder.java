/*
 * Fills a drawer row view for a position and its SelectorItem. Every row is drawn at half opacity
 * when its item is disabled, row 0 becomes a fixed-height spacer, and rows 1 to 5 get a label and
 * icon for premium, achievements, notifications, top players and logout. The labels for rows 1 and
 * 5 come from PremiumManager and SessionManager state at bind time, so a rebind is needed before a
 * change shows.
 */
package app.layout;

import functions.ItemBinder;

import obdatix.Strings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import drawer.ListDrawerMenu;

import base.Unit;

public final class SelectorLabelBinder implements ItemBinder {
    public final SelectorActivity activity;

    public SelectorLabelBinder(SelectorActivity selectorActivity) {
        this.activity = selectorActivity;
    }

    @Override
    public Object bind(Object position, Object view, Object data) {
        // position must be a non-null Integer and data a SelectorItem, or the unboxing or the
        // casts throw.
        return bind(((Integer) position).intValue(), (View) view, (ListDrawerMenu.SelectorItem) data);
    }

    private Unit bind(int position, View view, ListDrawerMenu.SelectorItem selectorItem) {
        Strings.checkNotNullParameter(view, "view");
        Strings.checkNotNullParameter(selectorItem, "data");
        view.setAlpha(selectorItem.enabled ? 1.0f : 0.5f);
        TextView textView = (TextView) view.findViewById(R.id.cellFooterRight);
        ImageView imageView = (ImageView) view.findViewById(R.id.cellImage);
        // Positions below 0 or above 5 get only the alpha change.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position != 4) {
                            if (position == 5) {
                                SessionManager.INSTANCE.getClass();
                                // GOOGLE and FACEBOOK each get their own string resource; any
                                // other login type, NONE included, shows the literal text
                                // "Logout...".
                                textView.setText(SessionManager.loginType == SessionManager.LoginType.GOOGLE ? this.activity.getResources().getString(R.string.nav_logout_google) : SessionManager.loginType == SessionManager.LoginType.FACEBOOK ? this.activity.getResources().getString(R.string.nav_logout_facebook) : "Logout...");
                                imageView.setImageResource(R.drawable.ico_nav_logout);
                            }
                        } else {
                            textView.setText(this.activity.getResources().getString(R.string.nav_top_players));
                            imageView.setImageResource(R.drawable.ico_nav_topplayers);
                        }
                    } else {
                        textView.setText(this.activity.getResources().getString(R.string.nav_notifications));
                        imageView.setImageResource(R.drawable.ico_nav_notifications);
                    }
                } else {
                    textView.setText(this.activity.getResources().getString(R.string.nav_successes_achievements));
                    imageView.setImageResource(R.drawable.ico_nav_successes);
                }
            } else {
                PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                // A missing premium record counts as not premium and offers the purchase; only a
                // record whose isPremium is true switches to the restore label and icon.
                if (premiumData == null || !premiumData.isPremium()) {
                    textView.setText(this.activity.getResources().getString(R.string.nav_get_premium));
                    imageView.setImageResource(R.drawable.ico_nav_get_premium);
                } else {
                    textView.setText(this.activity.getResources().getString(R.string.nav_restore_premium));
                    imageView.setImageResource(R.drawable.ico_nav_restore_premium);
                }
            }
        } else {
            // The height is 24 dp converted to pixels and truncated: density 2.75 gives 66 and
            // density 1.5 gives 36.
            view.getLayoutParams().height = (int) (this.activity.getResources().getDisplayMetrics().density * 24);
        }
        return Unit.INSTANCE;
    }
}
