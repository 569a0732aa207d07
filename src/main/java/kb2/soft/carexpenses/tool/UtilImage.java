package kb2.soft.carexpenses.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import kb2.soft.carexpenses.common.AppSett;

public class UtilImage {

    private static final int[] TARGET_SIZE = {480, 800, 1280};
    private static final int[] QUALITY = {50, 75, 100};

    /**
     * Longest side in pixels that a stored image keeps, by AppSett.image_quality (0 low, 1
     * medium, 2 high); every kind of image shares it.
     */
    public static int getTargetImageSize(int type) {
        return TARGET_SIZE[AppSett.image_quality];
    }

    /** The quality argument of Bitmap.compress, by AppSett.image_quality. */
    public static int getImageQuality(int type) {
        return QUALITY[AppSett.image_quality];
    }

    /** Scales down, keeping the aspect ratio, so that the longer side is at most maxSize. A smaller image is returned as it is. */
    public static Bitmap scaleDown(Bitmap bmp, int maxSize, boolean filter) {
        float ratio = Math.min((float) maxSize / bmp.getWidth(), (float) maxSize / bmp.getHeight());
        if (ratio >= 1) return bmp;
        return Bitmap.createScaledBitmap(bmp, Math.round(ratio * bmp.getWidth()), Math.round(ratio * bmp.getHeight()), filter);
    }

    /** The image scaled to size by size pixels and cut to a circle. */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, null, new Rect(0, 0, size, size), paint);
        return output;
    }
}
