/*
 * Holds encoder maps, an ignoreNullValues flag defaulting to false, and a shared fallback encoder.
 * valueEncoders starts with String, Boolean and Date encoders, and a(Class, d_2) adds object
 * encoders; each put into one map removes the class from the other, so a class has at most one
 * encoder and the last registration wins. DateEncoder writes a Date as formatted text.
 */
package app.json.encoding;

import callbacks.d_2;
import callbacks.f_2;
import callbacks.g_2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonEncoderConfig
  implements b3.a_2<JsonEncoderConfig>
{
  public static final UnsupportedTypeEncoder fallbackEncoder = new UnsupportedTypeEncoder(0);
  public static final StringEncoder stringEncoder = new StringEncoder();
  public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
  public static final DateEncoder dateEncoder = new DateEncoder();
  public final UnsupportedTypeEncoder fallbackInstance = fallbackEncoder;
  public boolean ignoreNullValues = false;
  public final HashMap objectEncoders = new HashMap();
  public final HashMap valueEncoders = new HashMap();

  public JsonEncoderConfig()
  {
    valueEncoders.put(String.class, stringEncoder);
    objectEncoders.remove(String.class);
    valueEncoders.put(Boolean.class, booleanEncoder);
    objectEncoders.remove(Boolean.class);
    valueEncoders.put(Date.class, dateEncoder);
    objectEncoders.remove(Date.class);
  }

  /**
   * Returns this, so several registrations can be chained.
   */
  public final b3.a_2 a(Class paramClass, d_2 paramObjectEncoder)
  {
    objectEncoders.put(paramClass, paramObjectEncoder);
    valueEncoders.remove(paramClass);
    return this;
  }

  public static final class DateEncoder
    implements f_2
  {
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static
    {
      // The UTC zone makes the literal Z in the pattern true; a Date at epoch 0 formats as
      // 1970-01-01T00:00:00.000Z.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public final void a(Object paramObject1, Object paramObject2)
      throws IOException
    {
      Date object = (Date)paramObject1;
      ((g_2)paramObject2).e(formatter.format(object));
    }
  }
}
