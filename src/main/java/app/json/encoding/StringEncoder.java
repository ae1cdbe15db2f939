/*
 * Writes a String as a bare JSON value by passing it to e on the g_2 it receives.
 */
package app.json.encoding;

import callbacks.f_2;
import callbacks.g_2;

import java.io.IOException;

public final class StringEncoder
  implements f_2
{
  @Override
  public final void a(Object paramObject1, Object paramObject2)
    throws IOException
  {
    String object = (String)paramObject1;
    ((g_2)paramObject2).e(object);
  }
}
