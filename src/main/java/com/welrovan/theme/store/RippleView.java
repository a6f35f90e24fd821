package com.welrovan.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A clickable frame (its ripple is the layout's selectable background) that hands its clicks to
 * a {@link RippleClickListener}.
 */
public class RippleView extends FrameLayout implements View.OnClickListener {

    public interface RippleClickListener {
        void onRippleClick(RippleView view);
    }

    private RippleClickListener rippleClickListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setRippleClickListener(RippleClickListener l) {
        rippleClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (rippleClickListener != null) {
            rippleClickListener.onRippleClick(this);
        }
    }
}
