/*
 * Stand-in for the image cropper library (not served by any registry): the crop screen's view. It
 * shows the image fitted to the view with a crop frame centred on it, in the screen's aspect ratio
 * and as large as the image allows, and cuts that frame out of the image.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint mFramePaint = new Paint();
    private final Bitmap mBitmap;
    private final Rect mCropRect;
    private final Guidelines mGuidelines;

    public CropImageView(Context context, Bitmap bitmap, Guidelines guidelines) {
        super(context);
        mBitmap = bitmap;
        mGuidelines = guidelines;
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        float scale = Math.min((float) bitmap.getWidth() / screen.widthPixels,
                (float) bitmap.getHeight() / screen.heightPixels);
        int width = Math.round(screen.widthPixels * scale);
        int height = Math.round(screen.heightPixels * scale);
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        // The frame stays fixed; the real view lets the user drag and resize it.
        mCropRect = new Rect(left, top, left + width, top + height);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(),
                mCropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
        canvas.drawBitmap(mBitmap, null, new RectF(dx, dy, dx + mBitmap.getWidth() * scale,
                dy + mBitmap.getHeight() * scale), null);
        RectF frame = new RectF(dx + mCropRect.left * scale, dy + mCropRect.top * scale,
                dx + mCropRect.right * scale, dy + mCropRect.bottom * scale);
        canvas.drawRect(frame, mFramePaint);
        // ON_TOUCH draws no guidelines because this view takes no touches; the real view shows
        // them while the frame is moved.
        if (mGuidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, mFramePaint);
                canvas.drawLine(frame.left, y, frame.right, y, mFramePaint);
            }
        }
    }
}
