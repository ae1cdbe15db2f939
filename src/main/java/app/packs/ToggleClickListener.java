/*
 * Flips the expanded flag of the shared PackState on each click and sets the button's label from a
 * template string and one of two state strings. It then asks the screen to update its details.
 */
package app.packs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleClickListener implements View.OnClickListener {
   public final SelectorFragment2.PackState state;
   public final Button button;
   public final SelectorFragment2 screen;

   public ToggleClickListener(SelectorFragment2.PackState state, Button button, SelectorFragment2 screen) {
      this.state = state;
      this.button = button;
      this.screen = screen;
   }

   @Override
   public final void onClick(View view) {
      SelectorFragment2.PackState state = this.state;
      Intrinsics.checkNotNullParameter(state, "$state");
      SelectorFragment2 screen = this.screen;
      Intrinsics.checkNotNullParameter(screen, "this$0");
      // expanded keeps the value from before the flip, so the branches test the old state: a
      // collapsed pack (false) becomes expanded and gets the first state string, while an expanded
      // one gets the second.
      boolean expanded = state.expanded;
      state.expanded = !expanded;
      TextView button = this.button;
      if (!expanded) {
        // With no button, the label is left alone, but the flag still flips and updateDetails
        // still runs.
        if (button != null) {
            String template = screen.getResources().getString(2131821011);
            Intrinsics.checkNotNullExpressionValue(template, "getString(...)");
            String value = screen.getResources().getString(2131820929);
            Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
            // T4.h_2.f receives the template, the literal token "_state_" and the chosen state
            // string.
            button.setText(T4.h_2.f(template, "_state_", value));
        }
      } else if (button != null) {
        String template = screen.getResources().getString(2131821011);
        Intrinsics.checkNotNullExpressionValue(template, "getString(...)");
        String value = screen.getResources().getString(2131820918);
        Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
        button.setText(T4.h_2.f(template, "_state_", value));
      }

      screen.updateDetails();
    }
}
