/*
 * Static helpers that append a value to a builder with an optional transform, run an element
 * handler while folding its failures into one UndeliveredException, wrap an Executor in an
 * ExecutorDispatcher, and check whether any registered feature with a given name is supported.
 * Instances serve as a Factory that yields a new insertion-ordered set.
 */
package app.util;

import coroutines.ExecutorDispatcher;
import coroutines.ExecutorWrapper;

import com.google.android.gms.internal.measurement.V1_2;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import errors.UndeliveredException;
import features.FeatureRegistry;
import features.KnownFeature;
import features.SupportedFeature;
import functions.Callback;

public class Helpers implements Factory {
    public static Helpers instance;

    /**
     * A non-null transform always wins and its result is appended. Otherwise null and CharSequence
     * values are appended directly (StringBuilder writes "null" for null), a Character goes in as
     * a single char, and anything else goes through String.valueOf, so 42 becomes "42".
     */
    public static void appendValue(StringBuilder builder, Object value, Callback transform) throws IOException {
        if (transform != null) {
            ((Appendable) builder).append((CharSequence) transform.invoke(value));
        } else if (value == null ? true : value instanceof CharSequence) {
            ((Appendable) builder).append((CharSequence) value);
        } else if (value instanceof Character) {
            ((Appendable) builder).append(((Character) value).charValue());
        } else {
            ((Appendable) builder).append((CharSequence) String.valueOf(value));
        }
    }

    /**
     * Returns the exception the caller should carry forward. If the handler succeeds, the passed
     * one comes back unchanged, which may be null. The first failure is wrapped in a new
     * UndeliveredException. Later failures are handed to V1_2.a together with the existing
     * exception, and that existing one is returned.
     */
    public static final UndeliveredException handleUndelivered(Callback callback, Object obj, UndeliveredException undeliveredException) {
        try {
            callback.invoke(obj);
        } catch (Throwable th) {
            // If the handler threw the very throwable that already caused the passed exception, a
            // fresh wrapper is built instead of combining the two.
            if (undeliveredException == null || undeliveredException.getCause() == th) {
                return new UndeliveredException("Exception in undelivered element handler for " + obj, th);
            }
            V1_2.a(undeliveredException, th);
        }
        return undeliveredException;
    }

    public static final ExecutorDispatcher toDispatcher(final Executor executor) {
        boolean isWrapper = executor instanceof ExecutorWrapper;
        return new ExecutorDispatcher(executor);
    }

    /**
     * Collecting matches into a HashSet counts equal features only once. A name with no registered
     * feature at all throws rather than returning false. Otherwise the result is true as soon as
     * any match reports it is supported.
     */
    public static boolean isFeatureEnabled(String featureName) {
        KnownFeature.VersionedFeature firstFeature = FeatureRegistry.first;
        Collection registeredFeatures = Collections.unmodifiableSet(KnownFeature.all);
        HashSet matches = new HashSet();
        Iterator iterator = registeredFeatures.iterator();
        while (iterator.hasNext()) {
            SupportedFeature feature = (SupportedFeature) iterator.next();
            if (feature.getName().equals(featureName)) {
                matches.add(feature);
            }
        }
        if (matches.isEmpty()) {
            throw new RuntimeException("Unknown feature ".concat(featureName));
        }
        Iterator matchIterator = matches.iterator();
        while (matchIterator.hasNext()) {
            SupportedFeature match = (SupportedFeature) matchIterator.next();
            if (match.isSupported()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object create() {
        return new LinkedHashSet();
    }
}
