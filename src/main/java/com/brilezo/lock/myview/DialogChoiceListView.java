/*
 * Makes a dialog's choice list tall enough to show every row at once, up to a screen-based cap.
 */
package com.brilezo.lock.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.brilezo.lock.config.GlobalParam;

public class DialogChoiceListView extends ListView {

	public DialogChoiceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogChoiceListView(Context context) {
		super(context);
	}
	
    @Override 
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {  
        // With an unspecified height, the code treats what is left after subtracting padding and
        // both fading edges as one row's height. For example, a 100 px row, 10 px padding top and
        // bottom and 5 items give 20 + 500 = 520.
        super.onMeasure( widthMeasureSpec, MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED)); 
        int listHieght = getMeasuredHeight() - (getListPaddingTop() + getListPaddingBottom() + 2 * getVerticalFadingEdgeLength());
        int listHeightOnly = getListPaddingTop() + getListPaddingBottom();
        int totalHeight = listHeightOnly + (listHieght * getCount());
        // Capped at (screenHeight - 200) * widthScale. For example, 1280 and 1.0 give 1080.
        if (totalHeight > (GlobalParam.screenHeight-200) * GlobalParam.widthScale)
        	totalHeight = (int) ((GlobalParam.screenHeight-200) * GlobalParam.widthScale);
        setMeasuredDimension( getMeasuredWidth(), totalHeight);
    } 
    
}
