/*
 * Draws a light grey rule one pixel under the baseline of each text line, then lets EditText paint
 * its text on top. The rules are drawn before super.onDraw, so the text always covers them.
 */
package com.sybenix.droid.mobo.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The note body's EditText, ruled with a line under each line of text.
 */
public class LineEditText extends EditText {
    /**
     * Reused on every line of every draw: getLineBounds fills it in place, so drawing allocates no
     * Rect.
     */
    private Rect lineBounds = new Rect();
    private Paint linePaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getLineCount(); i++) {
            // getLineBounds returns the line's baseline y and fills lineBounds with the line's
            // left and right edges.
            int baseline = getLineBounds(i, lineBounds);
            canvas.drawLine(lineBounds.left, baseline + 1, lineBounds.right, baseline + 1, linePaint);
        }
        super.onDraw(canvas);
    }
}
