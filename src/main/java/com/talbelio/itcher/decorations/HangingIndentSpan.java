/*
 * Leading-margin span that shifts the first lines of a paragraph right by a fixed amount and
 * leaves later lines at zero; it draws nothing in the margin.
 */
package com.talbelio.itcher.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class HangingIndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
    private int lineCount;
    private int firstLineIndent;

    public HangingIndentSpan(final int lineCount, final int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
        this.lineCount = lineCount;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Under LeadingMarginSpan2, Android treats the first lineCount lines as "first". For
        // example, lineCount 2 with indent 40 shifts lines one and two by 40 px, and line three
        // starts at 0.
        if(first) {
            return firstLineIndent;
        } else {
            return 0;
        }
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

    }
}
