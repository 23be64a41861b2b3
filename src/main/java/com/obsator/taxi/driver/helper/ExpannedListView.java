package com.obsator.taxi.driver.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that, expanded, measures all its rows, so that it can sit inside a dialog at full height. */
public class ExpannedListView extends ListView {
    private boolean expanded = false;

    public ExpannedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The top two bits of a measure spec hold its mode, so the size must fit in 30 bits.
            // Integer.MAX_VALUE >> 2 is 536870911, which does. AT_MOST then lets the list take all
            // its rows' height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
