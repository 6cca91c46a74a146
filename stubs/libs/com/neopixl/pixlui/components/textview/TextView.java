/*
 * Stand-in for PixlUI's TextView (com.neopixl:pixlui), which no registry here serves. The app
 * uses it as a plain TextView, so this is one, with the constructors that layouts inflate.
 */
package com.neopixl.pixlui.components.textview;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
