/*
 * Builds a horizontal row in code: an optional left label, a framed square icon, and a main label
 * that takes the remaining width. The row's own click listener advances the state through
 * setCheckStatus, which swaps and tints the icon, and then calls the optional listener with this
 * box. Setting the state directly updates the icon but never calls the listener. itemId is set
 * only by the five-argument constructor.
 */
package com.zalrorix.ptransport.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.R;

/**
 * A three-state tick/cross box with labels. A tap moves UNPRESSED -> TICKED -> CROSSED, then back to
 * TICKED (or to UNPRESSED when allowed), and the listener is told after the state has changed.
 */
public class TickCrossCheckBox extends LinearLayout {

    public enum TickCrossCheckBoxState {
        /**
         * The ids are the stored values: TICKED 1, CROSSED 0, UNPRESSED -1.
         */
        UNPRESSED(-1), TICKED(1), CROSSED(0);

        private final int id;

        TickCrossCheckBoxState(int id) {
            this.id = id;
        }

        public int getTickCrossCheckBoxStateId() {
            return id;
        }

        public static TickCrossCheckBoxState parse(int id) {
            for (TickCrossCheckBoxState state : values()) {
                if (state.id == id) return state;
            }
            // Any other id, e.g. 5, reads as UNPRESSED.
            return UNPRESSED;
        }
    }

    private final TextView leftLabel, label;
    private final ImageView box;
    private TickCrossCheckBoxState state = TickCrossCheckBoxState.UNPRESSED;
    private boolean allowToGoBackToBeUnpressedState;
    private int itemId;
    private View.OnClickListener onStateChangedListener;

    public TickCrossCheckBox(Context context) {
        this(context, null);
    }

    public TickCrossCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels. The icon is 4 × pad square with a frame pad / 4 + 1 wide, so at density
        // 2 that is 16 px padding, a 64 px square and a 5 px frame.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);

        leftLabel = new TextView(context);
        // Hidden until setCheckBoxLeftSideLabel gives it text, which also makes it visible.
        leftLabel.setVisibility(GONE);
        leftLabel.setPadding(0, 0, pad, 0);
        addView(leftLabel);

        box = new ImageView(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(pad / 4 + 1, Color.GRAY);
        box.setBackground(frame);
        addView(box, new LayoutParams(pad * 4, pad * 4));

        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        // Zero width with weight 1 makes the label fill whatever the padding, left label and icon
        // leave.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        setOnClickListener(v -> {
            // Setting the listener made the row clickable, so this check refuses only when the row
            // is disabled or later made unclickable.
            if (!isEnabled() || !isClickable()) return;
            if (state == TickCrossCheckBoxState.TICKED) {
                setCheckStatus(TickCrossCheckBoxState.CROSSED);
            } else if (state == TickCrossCheckBoxState.CROSSED && allowToGoBackToBeUnpressedState) {
                setCheckStatus(TickCrossCheckBoxState.UNPRESSED);
            } else {
                setCheckStatus(TickCrossCheckBoxState.TICKED);
            }
            // Runs after the state and icon have changed, so getCheckStatus inside the listener
            // gives the new state.
            if (onStateChangedListener != null) onStateChangedListener.onClick(this);
        });
    }

    public TickCrossCheckBox(Context context, int itemId, String label, boolean showBorder, View.OnClickListener onStateChangedListener) {
        this(context);
        this.itemId = itemId;
        this.onStateChangedListener = onStateChangedListener;
        setCheckBoxLabel(label);
        setShowBorder(showBorder);
    }

    public TickCrossCheckBoxState getCheckStatus() {
        return state;
    }

    public void setCheckStatus(TickCrossCheckBoxState state) {
        this.state = state;
        if (state == TickCrossCheckBoxState.UNPRESSED) {
            // UNPRESSED shows no icon; the frame background remains.
            box.setImageDrawable(null);
        } else {
            boolean ticked = state == TickCrossCheckBoxState.TICKED;
            box.setImageResource(ticked ? R.drawable.ic_checkbox_tick : R.drawable.ic_checkbox_cross);
            // The tick is tinted with the dark icon colour and the cross with the red one.
            box.setColorFilter(ContextCompat.getColor(getContext(), ticked ? R.color.icon_tint_color_dark : R.color.icon_tint_color_red));
        }
    }

    public boolean hasItemTicked() {
        return state == TickCrossCheckBoxState.TICKED;
    }

    public boolean hasItemDealtWith() {
        // True for both TICKED and CROSSED.
        return state != TickCrossCheckBoxState.UNPRESSED;
    }

    public int getItemId() {
        return itemId;
    }

    public void setCheckBoxLabel(String text) {
        label.setText(text);
    }

    public void setCheckBoxLeftSideLabel(String text) {
        leftLabel.setText(text);
        leftLabel.setVisibility(VISIBLE);
    }

    public void setShowBorder(boolean showBorder) {
        GradientDrawable border = null;
        if (showBorder) {
            border = new GradientDrawable();
            border.setStroke(2, Color.LTGRAY);
        }
        // With showBorder false this removes any background, including one set by
        // setSelectableItemBackground, so the call order decides which stays.
        setBackground(border);
    }

    public void setAllowToGoBackToBeUnpressedState(boolean allow) {
        allowToGoBackToBeUnpressedState = allow;
    }

    public void setSelectableItemBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public void setOnStateChangedListener(View.OnClickListener listener) {
        onStateChangedListener = listener;
    }
}
