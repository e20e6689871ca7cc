/*
 * A RelativeLayout that inflates the rating_request layout and binds three buttons into it. The
 * host attaches click behaviour afterwards through the three setters, each passing its listener to
 * one button.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.belbeno.galaxychargingcurrent.R;

public class RatingRequest extends RelativeLayout
{
    Button butNo;
    Button butLater;
    Button butRate;


    public RatingRequest(Context context) {
        super(context);
        init(null, 0, context);
    }

    public RatingRequest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public RatingRequest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {
        // With this as root, inflate attaches the layout and returns this view, so the buttons are
        // bound from this view's subtree.
        ButterKnife.bind(this, RelativeLayout.inflate(getContext(), R.layout.rating_request, this));
    }

    /**
     * Valid only after construction, since the buttons are assigned during init.
     */
    public void setLaterButtonListener(OnClickListener listener) {
        butLater.setOnClickListener(listener);
    }

    public void setNoButtonListener(OnClickListener listener) {
        butNo.setOnClickListener(listener);
    }

    public void setRateButtonListener(OnClickListener listener) {
        butRate.setOnClickListener(listener);
    }
}
