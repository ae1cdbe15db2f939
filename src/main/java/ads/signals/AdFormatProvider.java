/*
 * Maps the held format name to a j9 constant in two steps: a string switch picks an index, then a
 * nested conditional turns that index into the constant.
 */
package ads.signals;

import com.google.android.gms.internal.ads.VU;
import com.google.android.gms.internal.ads.j9;

public final class AdFormatProvider implements VU {
  public final AdFormatHolder formatHolder;

  public AdFormatProvider(AdFormatHolder formatHolder) {
    this.formatHolder = formatHolder;
  }

  @Override
  public final Object zzb() {
    int formatIndex;
    // A null formatName makes this switch throw NullPointerException.
    switch (formatHolder.formatName) {
      case "BANNER":
        formatIndex = 0;
        break;
      case "INTERSTITIAL":
        formatIndex = 1;
        break;
      case "NATIVE":
        formatIndex = 2;
        break;
      case "REWARDED":
        formatIndex = 3;
        break;
      default:
        formatIndex = -1;
    }

    // For example, "NATIVE" gives 2 and so j9.AD_LOADER, while "banner" or any unlisted name gives
    // -1 and so AD_INITIATER_UNSPECIFIED.
    return formatIndex != 0 ? (formatIndex != 1 ? (formatIndex != 2 ? (formatIndex != 3 ? j9.AD_INITIATER_UNSPECIFIED : j9.REWARD_BASED_VIDEO_AD) : j9.AD_LOADER) : j9.INTERSTITIAL) : j9.BANNER;
  }
}
