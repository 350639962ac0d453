/*
 * Draws the view's bitmap clipped to a slanted four-sided shape, with a stroked outline.
 * onSizeChanged builds the shape path and the destination rectangle from the new size, and onDraw
 * reads both, so the shape only appears once a size has been set. Drawing happens in an offscreen
 * layer: the path is filled first as a mask, then the bitmap is painted with SRC_IN so only pixels
 * inside the mask remain, and the layer is merged back onto the view.
 */
package com.lannelor.medias;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

public class ImageMedia extends AppCompatImageView {

    public ToolsLog log = new ToolsLog("ImageMedia", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Shared by every instance; SRC_IN keeps the source only where the destination already has
     * alpha, which turns the filled path into a clip.
     */
    private static final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path hexagonPath = new Path();
    private final Rect rect = new Rect();
    private int borderSize;
    private ShapeDrawable mTrapezoid;

    public ImageMedia(final Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        init(null);
    }

    public ImageMedia(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Activity activity = (Activity) context;
        init(attrs);
    }

    public ImageMedia(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Activity activity = (Activity) context;
        init(attrs);
    }

    /**
     * Both paints take borderSize as stroke width; at 0, Android strokes the outline as a
     * one-pixel hairline.
     */
    private void init(final AttributeSet attrs) {
        final Resources.Theme theme = getContext().getTheme();
        final TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.HexagonImageView, 0, 0);
        borderSize = 0;
        typedArray.recycle();

        paint.setStrokeWidth(borderSize);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Returns early when there is no image or the view has no size yet, since the layer and
        // path would be empty.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // The offscreen layer makes SRC_IN composite against the mask alone rather than against
        // what is already drawn behind the view; restoreToCount merges it back.
        final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The drawable must be a BitmapDrawable; any other drawable type makes this cast throw.
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // trapezoid mask
        canvas.drawARGB(0, 0, 0, 0);
        // The shared paint still carries SRC_IN from the previous frame; without clearing it, the
        // mask would be composited onto an empty layer and nothing would show.
        paint.setXfermode(null);
        canvas.drawPath(hexagonPath, paint);

        // whole bitmap scaled to the view, clipped to the mask, then the border
        paint.setXfermode(xfermode);
        // A null source rectangle takes the whole bitmap, stretched to the view bounds regardless
        // of aspect ratio or scale type.
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.drawPath(hexagonPath, borderPaint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onSizeChanged(final int w, int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // slant offset: 20dp for every 110dp of width
        float mXOffsetTriangle = ToolsEcran.pxToDp(w) * 20 / 110;
        // The offset goes back to pixels for the path; in dp terms a 110dp wide view gets 20dp and
        // a 220dp one gets 40dp.
        mXOffsetTriangle = ToolsEcran.dpToPx(mXOffsetTriangle);
        hexagonPath.reset();
        // Corners in order: top right, bottom right pulled in by the offset, bottom left, then top
        // left pushed in; with offset 20 and w 110 the top spans 20 to 110 and the bottom 0 to 90,
        // and filling closes the shape.
        hexagonPath.moveTo(w, 0);
        hexagonPath.lineTo(w - mXOffsetTriangle, h);

        hexagonPath.lineTo(0, h);
        hexagonPath.lineTo(mXOffsetTriangle, 0);
        // The destination for drawBitmap covers the whole view, so the image fills the shape's
        // bounding box.
        rect.set(0, 0, w, h);
    }
}
