package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The screens' toolbar: shows the icons its provider allows and hands taps to the delegate first.
 */
// filled by: Toolbar icons, app actions and opening URLs
public class PPToolbar extends Toolbar {

    public interface Delegate {
        boolean handleAction(String action);
    }

    private Delegate delegate;

    public PPToolbar(Context context) {
        super(context);
    }

    public PPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}
