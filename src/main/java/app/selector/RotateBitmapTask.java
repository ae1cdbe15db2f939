/*
 * Rotates a picked bitmap a further quarter turn on each call and installs the result in a popup.
 * The popup is a PackListHost with a key-hole overlay. After each rotation the popup's scale,
 * minimum scale and maximum scale are recomputed from the overlay's key size and the new bitmap
 * size, and then the popup is refreshed. The count of rotations is kept in owner.pendingCode, so
 * calls add up across invocations.
 */
package app.selector;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

import com.minotec.net.puzzleplus.selectorScreen.view.KeyHoleOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.packs.PackListHost;

/**
 * Action object run with no arguments. It holds the fragment that keeps the rotation count, the
 * source bitmap, and the popup that shows the result.
 */
public final class RotateBitmapTask implements Function0<Object> {
    public final ImagePickerFragment owner;
    public final Bitmap bitmap;
    public final PackListHost popup;

    public RotateBitmapTask(ImagePickerFragment owner, Bitmap bmp, PackListHost popup) {
        this.owner = owner;
        this.bitmap = bmp;
        this.popup = popup;
    }

    @Override
    public final Object invoke() {
        ImagePickerFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Bitmap bmp = this.bitmap;
        Intrinsics.checkNotNullParameter(bmp, "$bmp");
        PackListHost popup = this.popup;
        Intrinsics.checkNotNullParameter(popup, "$popup");
        // The count is raised before it is used, and the rotation is always applied to the
        // untouched source bitmap. The first call gives 90 degrees, the second 180, and the fourth
        // a full turn, without rotating an already rotated copy.
        owner.pendingCode++;
        Matrix m = new Matrix();
        m.postRotate(90.0f * owner.pendingCode);
        // The last argument false turns off bitmap filtering for this transform.
        Bitmap b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
        Intrinsics.checkNotNullExpressionValue(b, "createBitmap(...)");
        ImageView image = (ImageView) popup.getView().findViewById(2131362112);
        KeyHoleOverlay overlay = (KeyHoleOverlay) popup.getView().findViewById(2131362222);
        int keySize = popup.keySize;
        // The key size is passed to the overlay, which returns a width and height in x and y.
        // These become the minimum area the bitmap must cover.
        PointF point = overlay.computeKeySize(keySize);
        popup.bitmap = b;
        if (image != null) {
            image.setImageBitmap(b);
        }
        // The float cast makes this a float division. A key size of 600 and a rotated height of
        // 1200 give a scale of 0.5.
        popup.scale = (float) keySize / popup.bitmap.getHeight();
        // The minimum scale is the larger of the two ratios, so the scaled bitmap covers the
        // overlay size in both directions. For a key area of 500 by 400 and a bitmap of 1000 by
        // 1200, this is max(0.5, 0.333) = 0.5.
        popup.minScale = Math.max(point.x / popup.bitmap.getWidth(), point.y / popup.bitmap.getHeight());
        float scale = popup.scale;
        float minScale = popup.minScale;
        // Raises the start scale to the minimum if it is smaller, so the first view already covers
        // the key area.
        if (scale < minScale) {
            popup.scale = minScale;
        }
        // The maximum is three times the start scale after that clamp. A scale of 0.5 allows
        // zooming up to 1.5.
        popup.maxScale = popup.scale * 3.0f;
        // refresh runs only after the bitmap and all three scale fields have been updated.
        popup.refresh();
        return Unit.INSTANCE;
    }
}
