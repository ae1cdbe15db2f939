/*
 * Static helpers for checking and cancelling the job in an execution context, finding a key in an
 * ArrayStore's hash-sorted parallel arrays, starting a coroutine so that failure reaches its
 * completion, and decrypting an RC4-protected image payload, plus small view and value utilities.
 * Instances act as a Factory for ArrayList and as a ValueSupplier whose type selects which
 * measurement value is read.
 */
package app.util;

import android.view.View;

import com.google.android.gms.internal.measurement.A5;
import com.google.android.gms.internal.measurement.B5;
import com.google.android.gms.internal.measurement.P4_2;
import com.google.android.gms.internal.measurement.Q4_2;
import com.google.android.gms.internal.measurement.T5;
import com.google.android.gms.internal.measurement.U5;
import com.google.android.gms.internal.measurement.t4_2;
import com.google.android.gms.internal.measurement.w4_2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.CancellationException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import collection.ArrayStore;
import context.ExecutionContext;
import continuation.ContinuationImpl;
import core.ResultKt;
import core.Unit;
import coroutines.BaseCoroutine;
import coroutines.UserImagesFragment;
import dispatch.DispatchUtils;
import functions.BiFunction;
import intercept.SeedFormatter;
import obdatix.Strings;
import search.ArraySearch;
import supply.ValueSupplier;
import text.TextCharsets;

public final class ViewUtils implements Factory, ValueSupplier {
    /**
     * Selector for getValue: 8 through 16 read specific values, and anything else uses the default
     * branch.
     */
    public final int type;

    public ViewUtils(int i) {
        this.type = i;
    }

    /**
     * Both arrays are replaced with fresh ones of the given capacity, so the old contents are
     * dropped. The size field is left as it was.
     */
    public static final void resetArrays(ArrayStore store, int capacity) {
        Strings.requireNotNull(store, "<this>");
        store.hashes = new int[capacity];
        store.values = new Object[capacity];
    }

    /**
     * Cancels only when the context holds a job under the key; otherwise it does nothing.
     */
    public static final void cancelJob(ExecutionContext coroutineContext, CancellationException cancellationException) {
        UserImagesFragment userImagesFragment = coroutineContext.get(UserImagesFragment.Key.INSTANCE);
        if (userImagesFragment != null) {
            userImagesFragment.cancel(cancellationException);
        }
    }

    // Layout: 4-byte "IMGE" signature, 16 bytes of masked RC4 key, then the encrypted payload.
    public static byte[] decryptImage(byte[] data) {
        try {
            Strings.requireNotNull(data, "data");
            byte[] signature = new byte[4];
            byte[] maskedKey = new byte[16];
            // The payload array is sized before the signature is checked, so input shorter than 20
            // bytes fails here with a negative array size.
            byte[] payload = new byte[data.length - 20];
            int keyIndex = 0;
            for (int i = 0; i < 4; i++) {
                signature[i] = data[i];
            }
            // Any first four bytes other than "IMGE" in the default charset are rejected.
            if (!new String(signature, TextCharsets.DEFAULT).equals("IMGE")) {
                throw new Exception("invalid cipher signature");
            }
            for (int i = 4; i < 20; i++) {
                maskedKey[i - 4] = data[i];
            }
            int length = data.length;
            for (int i = 20; i < length; i++) {
                payload[i - 20] = data[i];
            }
            // The 16 masked bytes are read as four little-endian ints, each XORed with a fixed
            // constant, and written back little-endian into a 16-byte key.
            IntBuffer intBufferAsIntBuffer = ByteBuffer.wrap(maskedKey).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            int[] maskedWords = new int[intBufferAsIntBuffer.remaining()];
            int[] keyWords = new int[4];
            intBufferAsIntBuffer.get(maskedWords);
            for (int i = 0; i < 4; i++) {
                keyWords[i] = 0x34aa55bc ^ maskedWords[i];
            }
            ByteBuffer byteBufferAllocate = ByteBuffer.allocate(16);
            byteBufferAllocate.order(ByteOrder.LITTLE_ENDIAN);
            while (keyIndex < 4) {
                byteBufferAllocate.putInt(keyWords[keyIndex]);
                keyIndex++;
            }
            byte[] key = byteBufferAllocate.array();
            Cipher cipher = Cipher.getInstance("RC4");
            // Mode 2 is Cipher.DECRYPT_MODE. RC4 is a stream cipher, so the output is as long as
            // the payload.
            cipher.init(2, new SecretKeySpec(key, "RC4"));
            byte[] decrypted = cipher.doFinal(payload);
            Strings.checkResult(decrypted, "doFinal(...)");
            return decrypted;
        } catch (Throwable undeclared) {
            // Failures, including the checked signature exception, are rethrown unchecked.
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws only when a job is present and no longer active; a context without a job passes.
     */
    public static final void ensureActive(ExecutionContext coroutineContext) {
        UserImagesFragment userImagesFragment = coroutineContext.get(UserImagesFragment.Key.INSTANCE);
        if (userImagesFragment != null && !userImagesFragment.isActive()) {
            throw userImagesFragment.getCancellationException();
        }
    }

    public static boolean equalsNullable(Object obj, Object other) {
        // Null-safe equality: two nulls are equal, and a null against a non-null value is not.
        return obj == other || (obj != null && obj.equals(other));
    }

    // Looks for the key among the entries sharing its hash; returns the complemented insertion point when absent.
    public static final int indexOfElement(ArrayStore store, Object key, int hash) {
        Strings.requireNotNull(store, "<this>");
        int size = store.size;
        // An empty store returns -1, which is ~0, meaning insertion at index 0.
        if (size == 0) {
            return -1;
        }
        int index;
        try {
            int[] hashes = store.hashes;
            index = ArraySearch.binarySearch(store.size, hash, hashes);
        } catch (IndexOutOfBoundsException unused) {
            // An out-of-range index means the arrays changed size during the search, and this is
            // reported as concurrent modification.
            throw new ConcurrentModificationException();
        }
        // A negative search result is returned unchanged.
        if (index < 0 || Strings.areEqual(key, store.values[index])) {
            return index;
        }
        // Equal hashes sit next to each other in the sorted array, so colliding keys are looked
        // for on both sides of the hit.
        int forward = index + 1;
        while (forward < size && store.hashes[forward] == hash) {
            if (Strings.areEqual(key, store.values[forward])) {
                return forward;
            }
            forward++;
        }
        int backward = index - 1;
        while (backward >= 0 && store.hashes[backward] == hash) {
            if (Strings.areEqual(key, store.values[backward])) {
                return backward;
            }
            backward--;
        }
        // Points past the run of equal hashes. For hashes [3,5,5,9], a missing key with hash 5
        // stops forward at 3 and returns -4.
        return ~forward;
    }

    public static void runWithCallback(BiFunction start, BaseCoroutine receiver, BaseCoroutine completion) {
        try {
            // Builds the coroutine from start with the receiver and completion, intercepts it, and
            // resumes it with Unit.
            DispatchUtils.resumeCancellable(SeedFormatter.intercepted(((ContinuationImpl) start).create(completion, receiver)), Unit.INSTANCE, null);
        } catch (Throwable th) {
            // On failure the completion is resumed with the error and the error is also rethrown,
            // so both it and the caller see it.
            completion.resumeWith(ResultKt.createFailure(th));
            throw th;
        }
    }

    public static void setViewEnabled(View view, boolean z) {
        Strings.requireNotNull(view, "<this>");
        view.setEnabled(z);
        // A disabled view is drawn at half opacity.
        view.setAlpha(z ? 1.0f : 0.5f);
    }

    /**
     * Returns i + 1 for i from 0 to 5, so 2 gives 3. Any other i, such as 7, gives 1.
     */
    public static int mapToOrdinal(int i) {
        for (int value : new int[]{1, 2, 3, 4, 5, 6}) {
            if (value == 0) {
                throw null;
            }
            if (value - 1 == i) {
                return value;
            }
        }
        return 1;
    }

    @Override
    public Object create() {
        // Each call returns a new, empty ArrayList.
        return new ArrayList();
    }

    @Override
    public Object getValue() {
        // Each call fetches a fresh value through the matching s.get(). Types 13, 15, 16 and the
        // default narrow the result with an int cast, and type 11 returns the fetched object as
        // is.
        switch (this.type) {
            case 8:
                return Integer.valueOf(((A5) B5.s.get()).j());
            case 9:
                return Integer.valueOf(((P4_2) Q4_2.s.get()).zzb());
            case 10:
                return Long.valueOf(((T5) U5.s.get()).zza());
            case 11:
                return ((w4_2) t4_2.s.get()).t();
            case 12:
                return Long.valueOf(((w4_2) t4_2.s.get()).g());
            case 13:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).j());
            case 14:
                return Boolean.valueOf(((w4_2) t4_2.s.get()).T());
            case 15:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).m());
            case 16:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).X());
            default:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).J());
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original throwable propagates
        // unchanged. The declared return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
