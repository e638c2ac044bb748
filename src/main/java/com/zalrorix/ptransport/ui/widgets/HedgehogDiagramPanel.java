/*
 * Draws either a stored bitmap or the outline drawable chosen by setCurrentDiagram, stretched to
 * the view, with one stroke path per pen drawn over it in that pen's colour. Touches extend the
 * current pen's path unless the panel is read-only, disabled or on pen 0. clear drops every path
 * and the bitmap but keeps the outline. getImageData renders the whole view onto white as PNG
 * bytes, which setImageData can later show in place of the outline.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.enums.DamageImageType;

import java.io.ByteArrayOutputStream;

/**
 * Damage/injury diagram: the outline of a DamageImageType, marked by touch with the caller's pen
 * (1 broken, 2 n/a, 3 damaged; pen 0 draws nothing). A stored image replaces the outline.
 */
public class HedgehogDiagramPanel extends View {

    // In DamageImageType declaration order
    private static final int[] OUTLINES = {R.drawable.damage_outline_bike, R.drawable.damage_outline_car,
            R.drawable.damage_outline_caravan, R.drawable.damage_outline_coach, R.drawable.damage_outline_truck,
            R.drawable.damage_outline_van, R.drawable.damage_outline_ambulance, R.drawable.damage_outline_patient_injury};
    /**
     * Indexed by pen number, so the valid pens are 0 to 3. Pen 0 is transparent and never drawn.
     */
    private static final int[] PEN_COLOURS = {Color.TRANSPARENT, Color.RED, Color.BLUE, Color.rgb(255, 140, 0)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path[] marks = new Path[PEN_COLOURS.length];
    private Drawable outline;
    private Bitmap image;
    private int currentPen;
    private boolean readOnly;

    public HedgehogDiagramPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        clear();
    }

    public void setCurrentDiagram(int damageImageTypeId) {
        // The enum constant's ordinal indexes OUTLINES, so each constant needs a drawable at its
        // position.
        outline = ContextCompat.getDrawable(getContext(), OUTLINES[DamageImageType.parse(damageImageTypeId).ordinal()]);
        invalidate();
    }

    public void setCurrentPen(int pen) {
        currentPen = pen;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go on to other views. setCurrentPen accepts any int, but
        // only 0 to 3 index marks.
        if (readOnly || !isEnabled() || currentPen == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the gesture while a stroke is drawn.
            getParent().requestDisallowInterceptTouchEvent(true);
            marks[currentPen].moveTo(event.getX(), event.getY());
        } else {
            marks[currentPen].lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else if (outline != null) {
            outline.setBounds(0, 0, getWidth(), getHeight());
            outline.draw(canvas);
        }
        // Starts at 1 because pen 0 never receives strokes.
        for (int pen = 1; pen < marks.length; pen++) {
            paint.setColor(PEN_COLOURS[pen]);
            canvas.drawPath(marks[pen], paint);
        }
    }

    public boolean isEmpty() {
        for (Path p : marks) {
            if (!p.isEmpty()) return false;
        }
        // Any stroke makes the panel non-empty even without an image.
        return image == null;
    }

    public void clear() {
        for (int pen = 0; pen < marks.length; pen++) marks[pen] = new Path();
        image = null;
        invalidate();
    }

    public void setImageData(byte[] data) {
        // An undecodable array also leaves image null, so the outline shows again.
        image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        invalidate();
    }

    public byte[] getImageData() {
        // At least 1×1, since a bitmap cannot be created with zero size before the view is laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes under the view so that transparent parts become white in the PNG. draw
        // renders the background and then onDraw.
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
