/*
 * Stand-in for com.addisonelliott's SegmentedButton library, which no registry here serves: a row
 * whose children in the layout are the segments. A tap selects a segment and reports a new
 * position to the listener.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each child tap, wired after inflation, selects that segment through setPosition and then
 * notifies the listener only on a change; this stub ignores animate, whereas the library animates
 * the selection.
 */
public class SegmentedButtonGroup extends LinearLayout {
    private int position = -1;
    private OnPositionChangedListener listener;

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int index = 0; index < getChildCount(); index++) {
            final int segment = index;
            getChildAt(index).setOnClickListener(view -> {
                if (segment == position) return;
                setPosition(segment, true);
                if (listener != null) listener.onPositionChanged(segment);
            });
        }
        setPosition(0, false);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position, boolean animate) {
        this.position = position;
        for (int index = 0; index < getChildCount(); index++) {
            View segment = getChildAt(index);
            segment.setSelected(index == position);
            segment.setBackgroundColor(index == position ? 0xFFFFCC00 : 0xFFE8E8E8);
            if (segment instanceof TextView) ((TextView) segment).setTextColor(index == position ? 0xFF151515 : 0xFF555555);
        }
    }
}
