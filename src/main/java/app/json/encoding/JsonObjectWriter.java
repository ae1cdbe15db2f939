/*
 * Streams Java values as JSON through an android.util.JsonWriter wrapped around the given Writer.
 * encodeValue picks a form by runtime type and recurses into arrays, collections and maps, while
 * encodeField and the field methods write a name before each value. Other types are looked up by
 * exact class, first in objectEncoders, whose encoder is given this writer and fills a JSON object
 * opened around it, then in valueEncoders, whose encoder writes one bare value back through e or
 * g. Any other non-enum type goes to fallbackEncoder.
 */
package app.json.encoding;

import callbacks.b_2;
import callbacks.c_2;
import callbacks.d_2;
import callbacks.e_2;
import callbacks.f_2;
import callbacks.g_2;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonObjectWriter
  implements e_2, g_2
{
  public final boolean active;
  public final boolean ignoreNullValues;
  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public final UnsupportedTypeEncoder fallbackEncoder;
  public final JsonWriter writer;

  public JsonObjectWriter(Writer paramWriter, HashMap paramHashMap1, HashMap paramHashMap2, UnsupportedTypeEncoder paramUnsupportedTypeEncoder, boolean paramBoolean)
  {
    active = true;
    writer = new JsonWriter(paramWriter);
    objectEncoders = paramHashMap1;
    valueEncoders = paramHashMap2;
    fallbackEncoder = paramUnsupportedTypeEncoder;
    ignoreNullValues = paramBoolean;
  }

  public final void checkActive()
  {
    if (!active)
      throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
  }

  /**
   * With ignoreNullValues set, a null value writes neither name nor value, so a null field is
   * simply absent; without it the name is written followed by null. Non-null values go to
   * encodeValue.
   */
  public final JsonObjectWriter encodeField(Object paramObject, String paramString)
    throws IOException
  {
    if (ignoreNullValues)
    {
      if (paramObject != null)
      {
        checkActive();
        writer.name(paramString);
        encodeValue(paramObject);
      }
      return this;
    }
    checkActive();
    writer.name(paramString);
    if (paramObject == null)
    {
      writer.nullValue();
      return this;
    }
    encodeValue(paramObject);
    return this;
  }

  /**
   * Checks run in a fixed order: null, Number, arrays, Collection, Map, the two exact-class
   * lookups, then enums. Because lookups use getClass(), an encoder registered for a superclass is
   * not found for a subclass instance.
   */
  public final JsonObjectWriter encodeValue(Object paramObject)
  {
    try
    {
      if (paramObject == null)
      {
        writer.nullValue();
        return this;
      }
      if ((paramObject instanceof Number))
      {
        writer.value((Number)paramObject);
        return this;
      }
      if (paramObject.getClass().isArray())
      {
        if ((paramObject instanceof byte[]))
        {
          byte[] arrayOfByte = (byte[])paramObject;
          checkActive();
          // byte arrays are written as a single Base64 string without line breaks
          writer.value(Base64.encodeToString(arrayOfByte, 2));
          return this;
        }
        // Primitive arrays are written element by element; Number[] and other object arrays
        // recurse through encodeValue, so new Object[]{1, null, new int[]{2}} becomes
        // [1,null,[2]].
        writer.beginArray();
        if ((paramObject instanceof int[]))
        {
          int[] arrayOfInt = (int[])paramObject;
          for (int i = 0; i < arrayOfInt.length; ++i)
            writer.value(arrayOfInt[i]);
        }
        else if ((paramObject instanceof long[]))
        {
          long[] arrayOfLong = (long[])paramObject;
          for (int i = 0; i < arrayOfLong.length; ++i)
          {
            long l = arrayOfLong[i];
            checkActive();
            writer.value(l);
          }
        }
        else if ((paramObject instanceof double[]))
        {
          double[] arrayOfDouble = (double[])paramObject;
          for (int i = 0; i < arrayOfDouble.length; ++i)
            writer.value(arrayOfDouble[i]);
        }
        else if ((paramObject instanceof boolean[]))
        {
          boolean[] arrayOfBoolean = (boolean[])paramObject;
          for (int i = 0; i < arrayOfBoolean.length; ++i)
            writer.value(arrayOfBoolean[i]);
        }
        else if ((paramObject instanceof Number[]))
        {
          Number[] arrayOfNumber = (Number[])paramObject;
          for (int i = 0; i < arrayOfNumber.length; ++i)
            encodeValue(arrayOfNumber[i]);
        }
        else
        {
          Object[] arrayOfObject = (Object[])paramObject;
          for (int i = 0; i < arrayOfObject.length; ++i)
            encodeValue(arrayOfObject[i]);
        }
        writer.endArray();
        return this;
      }
      if ((paramObject instanceof Collection))
      {
        Collection localCollection = (Collection)paramObject;
        writer.beginArray();
        // Null elements are written as null whatever ignoreNullValues says, since they go straight
        // to encodeValue.
        for (Object localObject : localCollection)
          encodeValue(localObject);
        writer.endArray();
        return this;
      }
      if ((paramObject instanceof Map))
      {
        Map localMap = (Map)paramObject;
        writer.beginObject();
        for (Map.Entry entry : (Set<Map.Entry>)localMap.entrySet())
        {
          Object key = entry.getKey();
          try
          {
            // Each entry goes through encodeField, so ignoreNullValues also drops null map values;
            // a key that is not a String fails the cast and becomes b_2 naming the key and its
            // class.
            String str = (String)key;
            encodeField(entry.getValue(), str);
          }
          catch (ClassCastException localClassCastException)
          {
            throw new b_2(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[] { key, key.getClass() }), localClassCastException);
          }
        }
        writer.endObject();
        return this;
      }
      Class localClass = paramObject.getClass();
      d_2 objectEncoder = (d_2)objectEncoders.get(localClass);
      if (objectEncoder != null)
      {
        writer.beginObject();
        objectEncoder.a(paramObject, this);
        writer.endObject();
        return this;
      }
      localClass = paramObject.getClass();
      // String, Boolean and Date values reach a writer only through this map.
      f_2 valueEncoder = (f_2)valueEncoders.get(localClass);
      if (valueEncoder != null)
      {
        valueEncoder.a(paramObject, this);
        return this;
      }
      // A non-enum with no entry in either map ends here after beginObject is written, and
      // fallbackEncoder.a throws b_2 naming the type.
      if (!(paramObject instanceof Enum))
      {
        writer.beginObject();
        fallbackEncoder.a(paramObject, this);
        throw null;
      }
      // An enum implementing IntEnum is written as the int from code(); any other enum as its
      // constant name.
      if ((paramObject instanceof IntEnum))
      {
        int code = ((IntEnum)paramObject).code();
        checkActive();
        writer.value(code);
      }
      else
      {
        String name = ((Enum)paramObject).name();
        checkActive();
        writer.value(name);
      }
      return this;
    }
    catch (Throwable localThrowable)
    {
      // Rethrows the caught exception unchanged, so an IOException from writer or a b_2 from an
      // encoder reaches the caller with its own type.
      throw rethrowUnchecked(localThrowable);
    }
  }

  @Override
  public final e_2 b(c_2 paramFieldDescriptor, boolean paramBoolean)
    throws IOException
  {
    // b, f, c and d write the name in paramFieldDescriptor.a and then one primitive, skipping
    // ignoreNullValues since a primitive cannot be null.
    String str = paramFieldDescriptor.a;
    checkActive();
    JsonWriter jsonWriter = writer;
    jsonWriter.name(str);
    checkActive();
    jsonWriter.value(paramBoolean);
    return this;
  }

  /**
   * g and e write one bare value with no name; value encoders such as StringEncoder call them on
   * the writer passed to them.
   */
  @Override
  public final g_2 g(boolean paramBoolean)
    throws IOException
  {
    checkActive();
    writer.value(paramBoolean);
    return this;
  }

  @Override
  public final e_2 f(c_2 paramFieldDescriptor, double paramDouble)
    throws IOException
  {
    String str = paramFieldDescriptor.a;
    checkActive();
    JsonWriter jsonWriter = writer;
    jsonWriter.name(str);
    checkActive();
    jsonWriter.value(paramDouble);
    return this;
  }

  @Override
  public final e_2 c(c_2 paramFieldDescriptor, int paramInt)
    throws IOException
  {
    String str = paramFieldDescriptor.a;
    checkActive();
    JsonWriter jsonWriter = writer;
    jsonWriter.name(str);
    checkActive();
    jsonWriter.value(paramInt);
    return this;
  }

  @Override
  public final e_2 d(c_2 paramFieldDescriptor, long paramLong)
    throws IOException
  {
    String str = paramFieldDescriptor.a;
    checkActive();
    JsonWriter jsonWriter = writer;
    jsonWriter.name(str);
    checkActive();
    jsonWriter.value(paramLong);
    return this;
  }

  @Override
  public final e_2 a(c_2 paramFieldDescriptor, Object paramObject)
    throws IOException
  {
    encodeField(paramObject, paramFieldDescriptor.a);
    return this;
  }

  @Override
  public final g_2 e(String paramString)
    throws IOException
  {
    checkActive();
    writer.value(paramString);
    return this;
  }

  // Lets checked I/O errors pass through encodeValue without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
