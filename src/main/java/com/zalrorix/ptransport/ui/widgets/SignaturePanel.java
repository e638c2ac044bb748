/*
 * Collects touch strokes into one Path drawn in black over an optional bitmap stretched to the
 * view. Setting a new path or clearing also drops the bitmap, while setImageData keeps the current
 * strokes.
 */
package com.zalrorix.ptransport.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A panel signed on with a finger. The strokes are one Path; a stored signature image is shown
 * under them, and the whole panel is exported as PNG bytes.
 */
public class SignaturePanel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Bitmap image;

    public SignaturePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp wide, e.g. 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabling the view is the only way to stop drawing here.
        if (!isEnabled()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the gesture once a stroke begins.
            getParent().requestDisallowInterceptTouchEvent(true);
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        canvas.drawPath(path, paint);
    }

    public boolean isEmpty() {
        return path.isEmpty() && image == null;
    }

    public void clear() {
        setSignaturePath(new Path());
    }

    public Path getSignaturePath() {
        // Returns the live path rather than a copy, so changes to it alter the panel's signature.
        return path;
    }

    public void setSignaturePath(Path path) {
        this.path = path;
        // A new path always removes any loaded image, so after clear the panel is empty.
        image = null;
        invalidate();
    }

    public void setImageData(byte[] data) {
        // data must not be null, since its length is read. An undecodable array leaves image null.
        image = BitmapFactory.decodeByteArray(data, 0, data.length);
        invalidate();
    }

    public byte[] getImageData() {
        // At least 1×1, because bitmaps cannot have zero size. The panel is drawn on white and
        // then encoded as lossless PNG, so the quality argument does nothing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
