/*
 * Returns the held format name lowercased with Locale.ROOT, after passing it to Tq.q; a null name
 * throws NullPointerException.
 */
package ads.signals;

import com.google.android.gms.internal.ads.Tq;
import com.google.android.gms.internal.ads.VU;

import java.util.Locale;

public final class LowerCaseProvider implements VU {

  public final AdFormatHolder formatHolder;

  public LowerCaseProvider(AdFormatHolder formatHolder) {
    this.formatHolder = formatHolder;
  }

  @Override
  public final Object zzb() {
    // Locale.ROOT keeps the lowercase mapping the same on every device locale.
    String lowerCaseName = formatHolder.formatName.toLowerCase(Locale.ROOT);
    Tq.q(lowerCaseName);
    return lowerCaseName;
  }
}
