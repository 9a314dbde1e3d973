/*
 * Resizes bitmaps for the inbox cards in two modes: CROP fills the whole target box and trims the
 * overflow evenly from both sides, while FIT keeps the whole image inside the box. decodeResource
 * first reads only the image size, then decodes a subsampled copy using the factor from
 * calculateSampleSize. createScaledBitmap then draws the source rectangle from calculateSrcRect
 * into the destination rectangle from calculateDstRect on a new ARGB_8888 bitmap. Two helpers give
 * the display size and convert dp to pixels.
 */
package com.pribelix.android.sdk.inbox.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;

class ScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Target sizes must be positive, because calculateSampleSize divides by them as integers and a
     * zero would throw ArithmeticException.
     */
    public static Bitmap decodeResource(final Resources res, final int resId,
            final int dstWidth, final int dstHeight,
            final ScalingLogic scalingLogic) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode allocates no pixels and only fills
        // outWidth and outHeight, which the sample size is worked out from.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // This must be cleared before the second decode, or that call would also return only
        // bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth,
                options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeResource(res, resId,
                options);
    }
    
    public static Bitmap createScaledBitmap(final Bitmap unscaledBitmap,
            final int dstWidth, final int dstHeight,
            final ScalingLogic scalingLogic) {
        final Rect srcRect = ScalingUtilities.calculateSrcRect(
                unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        final Rect dstRect = ScalingUtilities.calculateDstRect(
                unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        // The output takes the size of dstRect, so in FIT mode one side can be smaller than
        // requested; the input bitmap is left as it is.
        final Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),
                dstRect.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG smooths the pixels when the source rectangle is stretched or shrunk
        // into dstRect.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(
                Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
    
    /**
     * The factor comes from integer division, so a source smaller than the target gives 0, which
     * BitmapFactory treats like 1. Example: a 1000x500 source with a 100x100 target gives 10 in
     * FIT mode (1000/100, by the wider side) and 5 in CROP mode (500/100, by the side kept whole).
     */
    public static int calculateSampleSize(final int srcWidth,
            final int srcHeight, final int dstWidth, final int dstHeight,
            final ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return srcWidth / dstWidth;
            } else {
                return srcHeight / dstHeight;
            }
        } else {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return srcHeight / dstHeight;
            } else {
                return srcWidth / dstWidth;
            }
        }
    }

    /**
     * In CROP mode the source is cut to the target's aspect ratio, centred. Example: a 1000x500
     * source with a 100x100 target gives width 500 and left 250, so Rect(250,0,750,500). A
     * 500x1000 source with a 200x100 target gives height 250 and top 375, so Rect(0,375,500,625).
     * In FIT mode the whole source is used.
     */
    public static Rect calculateSrcRect(final int srcWidth,
            final int srcHeight, final int dstWidth, final int dstHeight,
            final ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth,
                        srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop
                        + srcRectHeight);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * In FIT mode the larger side fills the box and the other side shrinks to keep the ratio.
     * Example: a 1000x500 source in a 300x300 box gives Rect(0,0,300,150). In CROP mode the full
     * box is filled.
     */
    public static Rect calculateDstRect(final int srcWidth,
            final int srcHeight, final int dstWidth, final int dstHeight,
            final ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    public static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example: 5 dp at
     * density 2.75 gives 13.75 + 0.5 = 14.25, so 14 px.
     */
    public static int dpToPx(final int dp, final Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
