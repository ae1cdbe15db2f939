/*
 * Mixed utility class. Its static helpers bridge a deferred result to a listenable future, freeze
 * a list builder, search child views, build a data store holder on an IO-bound scope, locate an
 * emoji metadata table inside a font file, and escape bytes into a quoted-literal form. Instances
 * implement several interfaces at once: the type fixed at construction picks which measurement
 * value getValue reads, and the AppSetOptions constructor always fixes type to 9. requestAppSetId
 * sends one synchronous binder transaction to the app set service and passes a callback built
 * around the caller's task source.
 */
package app.util;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.appset.zza;
import com.google.android.gms.internal.measurement.C5;
import com.google.android.gms.internal.measurement.F4_2;
import com.google.android.gms.internal.measurement.F5;
import com.google.android.gms.internal.measurement.G5;
import com.google.android.gms.internal.measurement.H5;
import com.google.android.gms.internal.measurement.I4;
import com.google.android.gms.internal.measurement.r4_2;
import com.google.android.gms.internal.measurement.s4_2;
import com.google.android.gms.internal.measurement.t4_2;
import com.google.android.gms.internal.measurement.w4_2;
import com.google.android.gms.internal.measurement.w5_2;
import com.google.android.gms.internal.measurement.z5_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.List;

import app.ads.CoreUtils;
import app.dispatch.CompletionForwarder;
import appset.AppSetCallback;
import appset.AppSetClient;
import appset.AppSetOptions;
import appset.AppSetServiceProxy;
import appset.ParcelHelper;
import builders.ListBuilder;
import calls.RemoteTask;
import context.ExecutionContext;
import coroutines.DeferredResult;
import coroutines.DispatcherHolder;
import coroutines.ParentJob;
import coroutines.ScopeFactory;
import datastore.DataStoreHolder;
import datastore.EmptyMigrationsFactory;
import dispatch.BoundScope;
import fonts.MetadataTable;
import futures.Completer;
import futures.SafeFuture;
import obdatix.Strings;
import R.Logger;
import scheduling.IoDispatcher;
import service.ServiceCall;
import supply.ValueSupplier;
import tasks.TaskSource;
import time.Clock;

public class PackConverter implements Factory, Clock, RemoteTask, ServiceCall, ValueSupplier {
    /**
     * Selector for getValue: 12 through 20 each read a specific value, and every other number
     * falls to the default branch.
     */
    public final int type;

    public PackConverter(int i) {
        this.type = i;
    }

    public static SafeFuture toListenableFuture(final DeferredResult deferred) {
        // The completer and the future are linked both ways before the completion handler is
        // registered, so the forwarder can complete the future from the deferred's outcome.
        Completer completer = new Completer();
        SafeFuture future = new SafeFuture(completer);
        completer.future = future;
        completer.tag = Logger.class;
        try {
            deferred.onCompletion(new CompletionForwarder(completer, 1, deferred));
            // The descriptive tag replaces Logger.class only after registration succeeds.
            completer.tag = "Deferred.asListenableFuture";
        } catch (Exception e) {
            // A failure while registering is stored on the future instead of being thrown, so
            // callers always get a future back.
            future.delegate.setException(e);
        }
        return future;
    }

    /**
     * checkMutable runs before the flag flips. An empty builder yields the shared EMPTY instance,
     * while a builder of length 3 comes back itself, now read-only.
     */
    public static ListBuilder markCompleted(ListBuilder builder) {
        builder.checkMutable();
        builder.readOnly = true;
        return builder.length <= 0 ? ListBuilder.EMPTY : builder;
    }

    /**
     * Only direct children are tried, in index order, but each child's findViewById also covers
     * that child's own subtree. The parent view itself is never matched, and a view that is not a
     * ViewGroup gives null.
     */
    public static View findChildViewById(View view, int i) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View viewFindViewById = viewGroup.getChildAt(index).findViewById(i);
            if (viewFindViewById != null) {
                return viewFindViewById;
            }
        }
        return null;
    }

    public static List singletonList2(Object obj) {
        List listSingletonList = Collections.singletonList(obj);
        // checkResult is applied to the list before it is returned.
        Strings.checkResult(listSingletonList, "singletonList(...)");
        return listSingletonList;
    }

    public static DataStoreHolder createNamedSession(String name, StoreHandler handler) {
        EmptyMigrationsFactory emptyMigrationsFactory = EmptyMigrationsFactory.INSTANCE;
        IoDispatcher ioDispatcher = DispatcherHolder.io;
        ParentJob parentJob = CoreUtils.createJob();
        // The getClass call fails with a NullPointerException before a null dispatcher could be
        // combined into the scope.
        ioDispatcher.getClass();
        // The scope joins the IO dispatcher with a newly created job, so each holder gets its own
        // parent job. The name is checked only after the scope exists.
        BoundScope scope = ScopeFactory.create(ExecutionContext.Defaults.Merge.combine(ioDispatcher, parentJob));
        Strings.requireNotNull(name, "name");
        return new DataStoreHolder(name, handler, emptyMigrationsFactory, scope);
    }

    // Finds the font's 'meta' table and reads the emoji metadata entry it points to.
    public static MetadataTable readFontMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        // The duplicate shares content but has its own position and byte order, so the caller's
        // buffer is left untouched. Reading starts at the buffer's current position.
        ByteBuffer byteBufferDuplicate = mappedByteBuffer.duplicate();
        byteBufferDuplicate.order(ByteOrder.BIG_ENDIAN);
        // Skips the 4-byte version field at the head of the OpenType offset table.
        byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
        // The mask reads the table count as unsigned. A count above 100 is treated as a malformed
        // file.
        int tableCount = byteBufferDuplicate.getShort() & 65535;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // Skips the three 2-byte binary-search fields, which leaves the position on the first
        // 16-byte table record.
        byteBufferDuplicate.position(byteBufferDuplicate.position() + 6);
        long metaOffset = -1;
        int tableIndex = 0;
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1;
                break;
            }
            // Each record is read as tag, skipped checksum, offset and skipped length, which
            // consumes exactly 16 bytes.
            int tag = byteBufferDuplicate.getInt();
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
            metaOffset = ((long) byteBufferDuplicate.getInt()) & 4294967295L;
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
            // Stops with metaOffset holding the matching record's offset. If no record matches,
            // the loop leaves -1 instead.
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1) {
            // Adding the difference from the current position amounts to moving to the absolute
            // offset metaOffset.
            byteBufferDuplicate.position(byteBufferDuplicate.position() + ((int) (metaOffset - ((long) byteBufferDuplicate.position()))));
            // Skips 12 header bytes so the next read is the count of data maps.
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 12);
            long entryCount = ((long) byteBufferDuplicate.getInt()) & 4294967295L;
            // Each data map is 12 bytes: tag, offset and an ignored length. The offset is relative
            // to the start of the table, which is why the target is metaOffset plus entryOffset.
            // Either of two tags is accepted.
            for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                int entryTag = byteBufferDuplicate.getInt();
                long entryOffset = ((long) byteBufferDuplicate.getInt()) & 4294967295L;
                byteBufferDuplicate.getInt();
                if (1164798569 == entryTag || 1701669481 == entryTag) {
                    byteBufferDuplicate.position((int) (metaOffset + entryOffset));
                    MetadataTable table = new MetadataTable();
                    // The payload is little-endian. The root sits at the current position plus the
                    // int stored there, and the vtable sits at the root minus the int stored at
                    // the root. For example, 16 stored at 1000 puts the root at 1016, and 8 stored
                    // at 1016 puts the vtable at 1008.
                    byteBufferDuplicate.order(ByteOrder.LITTLE_ENDIAN);
                    int rootPosition = byteBufferDuplicate.getInt(byteBufferDuplicate.position()) + byteBufferDuplicate.position();
                    table.buffer = byteBufferDuplicate;
                    table.position = rootPosition;
                    int vtableStart = rootPosition - byteBufferDuplicate.getInt(rootPosition);
                    table.vtableStart = vtableStart;
                    table.vtableSize = table.buffer.getShort(vtableStart);
                    return table;
                }
            }
        }
        // Reached when there is no matching table record or none of its data maps carries an
        // accepted tag.
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Double quote, single quote and backslash get a backslash escape. Bytes 7 to 13 become
     * C-style letter escapes, and 32 to 126 are copied as characters. Every other byte becomes a
     * backslash and three octal digits. Bytes are signed, so the masks keep only the needed bits:
     * -56 (0xC8) gives 3, 1, 0, which is "\310", and 0 gives "\000".
     */
    public static String escapeBytes(com.google.android.gms.internal.play_billing.D_2 bytes) {
        StringBuilder sb = new StringBuilder(bytes.i());
        for (int index = 0; index < bytes.i(); index++) {
            byte b = bytes.c(index);
            if (b == 34) {
                sb.append("\\\"");
            } else if (b != 39) {
                if (b != 92) {
                    switch (b) {
                        case 7:
                            sb.append("\\a");
                            break;
                        case 8:
                            sb.append("\\b");
                            break;
                        case 9:
                            sb.append("\\t");
                            break;
                        case 10:
                            sb.append("\\n");
                            break;
                        case 11:
                            sb.append("\\v");
                            break;
                        case 12:
                            sb.append("\\f");
                            break;
                        case 13:
                            sb.append("\\r");
                            break;
                        default:
                            if (b >= 32 && b <= 126) {
                                sb.append((char) b);
                                break;
                            } else {
                                sb.append('\\');
                                sb.append((char) (((b >>> 6) & 3) + 48));
                                sb.append((char) (((b >>> 3) & 7) + 48));
                                sb.append((char) ((b & 7) + 48));
                                break;
                            }
                    }
                } else {
                    sb.append("\\\\");
                }
            } else {
                sb.append("\\'");
            }
        }
        return sb.toString();
    }

    @Override
    public void requestAppSetId(Object client, Object result) {
        try {
            TaskSource source = (TaskSource) result;
            AppSetServiceProxy service = (AppSetServiceProxy) ((AppSetClient) client).getService();
            zza request = new zza(null, null);
            AppSetCallback callback = new AppSetCallback(source);
            Parcel parcelObtain = Parcel.obtain();
            // Writes the interface token, then the 1 that marks a present parcelable, the request,
            // and the callback binder, in the order the service reads them.
            parcelObtain.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
            int flag = ParcelHelper.flag;
            parcelObtain.writeInt(1);
            request.writeToParcel(parcelObtain, 0);
            parcelObtain.writeStrongBinder(callback);
            Parcel reply = Parcel.obtain();
            try {
                // Transaction code 1 with flags 0 is a blocking call. readException rethrows any
                // error the remote side wrote into the reply.
                service.remote.transact(1, parcelObtain, reply, 0);
                reply.readException();
            } finally {
                // Both parcels are recycled even when the call throws.
                parcelObtain.recycle();
                reply.recycle();
            }
        } catch (Throwable undeclared) {
            // Every throwable, including a checked RemoteException, leaves unchecked through
            // rethrow.
            throw rethrow(undeclared);
        }
    }

    @Override
    public Object create() {
        // Each call returns a new GetPacksContinuation.
        return new GetPacksContinuation();
    }

    @Override
    public long elapsedRealtime() {
        // Milliseconds since boot, including deep sleep, so the value does not jump when
        // wall-clock time is changed.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Object getValue() {
        // Each call fetches the current value through the matching s.get(). Numeric results are
        // boxed, while types 18 and 19 return the fetched object as is. Type 9 from the
        // AppSetOptions constructor lands in the default branch.
        switch (this.type) {
            case 12:
                return Integer.valueOf(((I4) F4_2.s.get()).zza());
            case 13:
                return Long.valueOf(((G5) H5.s.get()).zzb());
            case 14:
                return Integer.valueOf(((r4_2) s4_2.s.get()).zza());
            case 15:
                return Long.valueOf(((w4_2) t4_2.s.get()).G());
            case 16:
                return Long.valueOf(((w4_2) t4_2.s.get()).q());
            case 17:
                return Long.valueOf(((w4_2) t4_2.s.get()).O());
            case 18:
                return ((w4_2) t4_2.s.get()).K();
            case 19:
                return ((w4_2) t4_2.s.get()).x();
            case 20:
                return Integer.valueOf(((z5_2) w5_2.s.get()).zza());
            default:
                return Integer.valueOf(((F5) C5.s.get()).zzb());
        }
    }

    public PackConverter(AppSetOptions options) {
        // The options are not read; only the fixed type is kept.
        this.type = 9;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original throwable propagates
        // unchanged. The declared return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
