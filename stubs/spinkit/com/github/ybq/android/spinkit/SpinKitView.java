/*
 * Stand-in for the SpinKit library's SpinKitView, which no registry here serves: a plain indeterminate
 * ProgressBar, so that SytanixPayActivity's layout inflates and shows a spinner while it works.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
