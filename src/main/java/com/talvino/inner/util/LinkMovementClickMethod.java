/*
 * Handles touches on TextView links and clicks a ClickableSpan only when the finger lifts on a
 * link within 500 ms of pressing one. DOWN on a link selects it and stores the time in
 * lastClickTime. UP checks the elapsed time, so a long press highlights the link but never calls
 * onClick. getInstance hands out one shared instance, so every TextView that uses it shares
 * lastClickTime.
 */
package com.talvino.inner.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 
 * 重写android.text.method.LinkMovementMethod，只有按下后短时间内抬起才触发链接点击，长按不触发
 *
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
	private static final long CLICK_DELAY = 500;
	private static LinkMovementClickMethod sInstance;
	private long lastClickTime;
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	      int action = event.getAction();
	      if (action == MotionEvent.ACTION_UP ||
	          action == MotionEvent.ACTION_DOWN) {
	          // Converts the touch point to layout coordinates by removing the padding and adding
	          // the scroll offset.
	          int x = (int) event.getX();
	          int y = (int) event.getY();
	          x -= widget.getTotalPaddingLeft();
	          y -= widget.getTotalPaddingTop();
	          x += widget.getScrollX();
	          y += widget.getScrollY();
	          Layout layout = widget.getLayout();
	          int line = layout.getLineForVertical(y);
	          // A tap to the right of a line's text end is consumed here, so it cannot resolve to
	          // a span on the line's last character.
	          if (x > layout.getLineRight(line)) {
	              Selection.removeSelection(buffer);
	              return true;
	          }
	          int off = layout.getOffsetForHorizontal(line, x);
	          ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
	          if (link.length != 0) {
	              if (action == MotionEvent.ACTION_UP) {
	            	  if(System.currentTimeMillis() - lastClickTime < CLICK_DELAY){
	            		  link[0].onClick(widget);
	        	  }
	              } else if (action == MotionEvent.ACTION_DOWN) {
	            	  Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
	            	  lastClickTime = System.currentTimeMillis();
	              }
	              return true;
	          } else {
	              Selection.removeSelection(buffer);
	              return super.onTouchEvent(widget, buffer, event);
	          }
	      }
	      return super.onTouchEvent(widget, buffer, event);
	  }
	
	public static LinkMovementClickMethod getInstance() {
		 if (sInstance == null) {
			 sInstance = new LinkMovementClickMethod();
		 }
		 return sInstance;
	}
}
