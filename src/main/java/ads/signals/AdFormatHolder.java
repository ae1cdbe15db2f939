/*
 * Stores a format name cast from a ResultHolder's value.
 */
package ads.signals;

import app.ads.ResultHolder;

public final class AdFormatHolder {

  public final String formatName;

  public AdFormatHolder(ResultHolder result) {
    this.formatName = (String) result.value;
  }
}
