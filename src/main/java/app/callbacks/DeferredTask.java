/*
 * Runs one of four deferred actions chosen by kind on the object in target. Kind 0 reports an
 * error on a GameActivity with a toast and exits it. Kind 1 runs and clears a DrawnExecutor's
 * pending runnable. Kind 2 fetches an emoji font, builds its typeface and metadata, and reports
 * success or failure to loader.h under the lock on loader.d. Any other kind shows a
 * TooltipHandler.
 */
package app.callbacks;

import activity.BaseComponentActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.widget.Toast;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

import compat.TraceSupport;

import emoji.EmojiMetadata;

import fonts.FontEntry;

import helpers.MetadataReader;

import java.nio.MappedByteBuffer;

import runtime.NullChecks;

import typeface.FileMapping;
import typeface.TypefaceFactory;

import widget.TooltipHandler;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GameActivity gameActivity = (GameActivity) this.target;
                boolean launched = GameActivity.launched;
                NullChecks.checkNotNullParameter(gameActivity, "this$0");
                // Duration 1 is Toast.LENGTH_LONG. errorShown is set before exit(false) is called.
                Toast.makeText(gameActivity, gameActivity.getResources().getString(2131820930), 1).show();
                gameActivity.errorShown = true;
                gameActivity.exit(false);
                return;
            case 1:
                BaseComponentActivity.DrawnExecutor executor = (BaseComponentActivity.DrawnExecutor) this.target;
                NullChecks.checkNotNullParameter(executor, "this$0");
                Runnable runnable = executor.pendingRunnable;
                if (runnable != null) {
                    // The field is cleared only after run() returns, so a runnable that throws
                    // stays pending.
                    runnable.run();
                    executor.pendingRunnable = null;
                    return;
                }
                return;
            case 2:
                androidx.emoji2.text.e_2.b_2 loader = (androidx.emoji2.text.e_2.b_2) this.target;
                synchronized (loader.d) {
                    // If loader.h is null when checked under the lock, the task returns without
                    // fetching anything.
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontEntry font = loader.c();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any result code other than 0, 2 included, throws into the outer catch, which
                    // reports the failure and then calls loader.b().
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        int level = TraceSupport.level;
                        // Each Trace.beginSection is closed by an endSection in a finally, inner
                        // section first, so trace sections stay balanced even when creation
                        // throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        androidx.emoji2.text.e_2.a_2 helper = loader.c;
                        Context context = loader.a;
                        helper.getClass();
                        Typeface typeface = TypefaceFactory.impl.create(context, new FontEntry[]{font}, 0);
                        MappedByteBuffer buffer = FileMapping.map(loader.a, font.uri);
                        // A missing mapped buffer or typeface is turned into an exception, so it
                        // takes the same failure path as a bad result code.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                        } finally {
                            int level2 = TraceSupport.level;
                            Trace.endSection();
                        }
                    } finally {
                        int level3 = TraceSupport.level;
                        Trace.endSection();
                    }
                    synchronized (loader.d) {
                        // loader.h is read again under the lock, and the metadata is delivered
                        // only if it is still non-null.
                        androidx.emoji2.text.c_2.h_2 callback = loader.h;
                        if (callback != null) {
                            callback.b(metadata);
                        }
                    }
                    // loader.b() is called after both the success and the failure report.
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        androidx.emoji2.text.c_2.h_2 callback = loader.h;
                        if (callback != null) {
                            callback.a(th);
                        }
                    }
                    loader.b();
                }
                return;
            default:
                ((TooltipHandler) this.target).show(false);
                return;
        }
    }
}
