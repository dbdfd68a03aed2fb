// Stand-in for io.simi's RectangleButton: a plain rectangular button.
package io.simi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RectangleButton extends Button {
    public RectangleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
