/*
 * Binds drawer rows the way SelectorLabelBinder does but in a different order. Disabled items are
 * drawn at half opacity, row 0 is a 24 dp spacer, and rows 1 to 5 show ad privacy, notifications,
 * premium, achievements and top players. Only row 3 depends on shared state, and it reads
 * PremiumManager each time it is bound.
 */
package app.layout;

import functions.ItemBinder;

import obdatix.Strings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import drawer.ListDrawerMenu;

import base.Unit;

public final class SelectorRowBinder implements ItemBinder {
    public final SelectorActivity activity;

    public SelectorRowBinder(SelectorActivity selectorActivity) {
        this.activity = selectorActivity;
    }

    @Override
    public Object bind(Object position, Object view, Object data) {
        // A null or non-Integer position, or data that is not a SelectorItem, throws on unboxing
        // or cast.
        return bind(((Integer) position).intValue(), (View) view, (ListDrawerMenu.SelectorItem) data);
    }

    private Unit bind(int position, View view, ListDrawerMenu.SelectorItem selectorItem) {
        Strings.checkNotNullParameter(view, "view");
        Strings.checkNotNullParameter(selectorItem, "data");
        // Alpha is set before the position check, so the spacer row and unknown positions are
        // dimmed too.
        view.setAlpha(selectorItem.enabled ? 1.0f : 0.5f);
        TextView textView = (TextView) view.findViewById(R.id.cellFooterRight);
        ImageView imageView = (ImageView) view.findViewById(R.id.cellImage);
        // No row here depends on the login type, and positions outside 0 to 5 get nothing besides
        // the alpha.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position != 4) {
                            if (position == 5) {
                                textView.setText(this.activity.getResources().getString(R.string.nav_top_players));
                                imageView.setImageResource(R.drawable.ico_nav_topplayers);
                            }
                        } else {
                            textView.setText(this.activity.getResources().getString(R.string.nav_successes_achievements));
                            imageView.setImageResource(R.drawable.ico_nav_successes);
                        }
                    } else {
                        PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                        // Null premium data is treated as not premium.
                        if (premiumData == null || !premiumData.isPremium()) {
                            textView.setText(this.activity.getResources().getString(R.string.nav_get_premium));
                            imageView.setImageResource(R.drawable.ico_nav_get_premium);
                        } else {
                            textView.setText(this.activity.getResources().getString(R.string.nav_restore_premium));
                            imageView.setImageResource(R.drawable.ico_nav_restore_premium);
                        }
                    }
                } else {
                    textView.setText(this.activity.getResources().getString(R.string.nav_notifications));
                    imageView.setImageResource(R.drawable.ico_nav_notifications);
                }
            } else {
                textView.setText(this.activity.getResources().getString(R.string.nav_ad_privacy));
                imageView.setImageResource(R.drawable.ico_nav_adprivacy);
            }
        } else {
            // density * 24 is cast to int, which drops the fraction: density 1.75 gives 42 px and
            // 2.625 gives 63.
            view.getLayoutParams().height = (int) (this.activity.getResources().getDisplayMetrics().density * 24);
        }
        return Unit.INSTANCE;
    }
}
