/*
 * Resizes the list so its height covers every row and it never has to scroll, recomputing that
 * height inside onDraw only when the item count has changed since the last draw.
 */
package com.pelmevio.facturagorila.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** This view creates a listview wich view height is the count of its elements
 * 	so no scroll is needed
 * */
public class ExpandedListView extends ListView
{
	 private ViewGroup.LayoutParams params;
     private int old_count = 0;
  
     public ExpandedListView(Context context, AttributeSet attrs)
	 {
	         super(context, attrs);
	 }
  
	 @Override
	 protected void onDraw(Canvas canvas)
	 {
		  if(getCount() != old_count)
		  {
			  old_count = getCount();
	          params = getLayoutParams();
	          View first = getChildAt(0);
	          // Takes the first visible row's height as the height of every row, or 90 pixels when
	          // no row is laid out yet; with more than 10 items each row gets 3 extra, so 12 rows
	          // of 40 give 12*43 = 516.
	          int height = first != null ? first.getHeight() : 90;
	          int count = getCount();
	          if(count > 10)
	        	  height += 3;
	          if(old_count <= 0)
	        	  height = 0;
	          params.height = height*count; 
	          setLayoutParams(params);
		  }
		  
		  super.onDraw(canvas);
	 }
}
