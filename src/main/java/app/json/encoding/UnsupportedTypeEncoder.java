/*
 * Rejects any value handed to it by throwing b_2 with the value's canonical class name; both
 * switch arms build the same message, so kind does not change the outcome.
 */
package app.json.encoding;

import callbacks.b_2;
import callbacks.d_2;

public final class UnsupportedTypeEncoder
  implements d_2
{
  public final int kind;

  public UnsupportedTypeEncoder(int paramInt)
  {
    kind = paramInt;
  }

  @Override
  public final void a(Object paramObject1, Object paramObject2)
  {
    switch (kind)
    {
      case 0:
        throw new b_2("Couldn't find encoder for type " + paramObject1.getClass().getCanonicalName());
      default:
        throw new b_2("Couldn't find encoder for type " + paramObject1.getClass().getCanonicalName());
    }
  }
}
