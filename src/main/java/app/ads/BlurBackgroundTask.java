/*
 * Looks up the overlay's cached bitmap on a background task, optionally blurs it with
 * RenderScript, and hands the result to the UI thread as the window background. The lookup key and
 * the blur settings both come from the overlay info. If the shared bitmap store has no entry for
 * the key, nothing is posted. The posted TaskRunner of kind 0 sets the drawable on the overlay
 * activity's window, so the window is only touched on the UI thread.
 */
package app.ads;

import cache.BitmapStore;

import services.ServiceRegistry;

import util.BackgroundTask;
import app.log.UiHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.android.gms.ads.internal.zzk;

import java.util.concurrent.ConcurrentHashMap;

public final class BlurBackgroundTask extends BackgroundTask {
    /**
     * Supplies the cache key and blur settings through overlayInfo, and the activity whose
     * resources and window are used.
     */
    public final OverlayScreen overlay;

    public BlurBackgroundTask(OverlayScreen overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void runTask() {
        Bitmap bitmapCopy;
        BitmapStore store = ServiceRegistry.INSTANCE.bitmapStore;
        OverlayScreen screen = this.overlay;
        Bitmap bitmap = (Bitmap) ((ConcurrentHashMap) store.entries).get(screen.overlayInfo.F.w);
        if (bitmap != null) {
            zzk zzkVar = screen.overlayInfo.F;
            boolean blurEnabled = zzkVar.u;
            Context context = screen.activity;
            float blurRadius;
            // The blur is only applied for radii in (0, 25].
            if (blurEnabled && !((blurRadius = zzkVar.v) <= 0.0f) && !(blurRadius > 25.0f)) {
                try {
                    // The scaled bitmap keeps the source's own width and height, so it is a
                    // same-size blur input. The copy made from it receives the blurred output.
                    Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                    bitmapCopy = Bitmap.createBitmap(bitmapCreateScaledBitmap);
                    RenderScript renderScriptCreate = RenderScript.create(context);
                    ScriptIntrinsicBlur scriptIntrinsicBlurCreate = ScriptIntrinsicBlur.create(renderScriptCreate, Element.U8_4(renderScriptCreate));
                    Allocation allocationCreateFromBitmap = Allocation.createFromBitmap(renderScriptCreate, bitmapCreateScaledBitmap);
                    Allocation allocationCreateFromBitmap2 = Allocation.createFromBitmap(renderScriptCreate, bitmapCopy);
                    scriptIntrinsicBlurCreate.setRadius(blurRadius);
                    scriptIntrinsicBlurCreate.setInput(allocationCreateFromBitmap);
                    scriptIntrinsicBlurCreate.forEach(allocationCreateFromBitmap2);
                    allocationCreateFromBitmap2.copyTo(bitmapCopy);
                } catch (RuntimeException unused) {
                    bitmapCopy = bitmap;
                }
            } else {
                bitmapCopy = bitmap;
            }
            // The drawable is built here, off the UI thread. Kind 0 selects TaskRunner's case that
            // installs it as the window background.
            UiHandler.uiHandler.post(new TaskRunner(this, 0, new BitmapDrawable(context.getResources(), bitmapCopy)));
        }
    }
}
