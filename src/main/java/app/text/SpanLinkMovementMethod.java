/*
 * Movement method that makes clickable spans react to touch: a press selects the span's text and a
 * release calls its onClick. Touches off any span, and all other actions, go to Touch for
 * scrolling.
 */
package app.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SpanLinkMovementMethod extends LinkMovementMethod {
	public static SpanLinkMovementMethod instance = new SpanLinkMovementMethod();
	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// The touch point is moved into layout coordinates by removing padding and adding
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
			if (spans.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// Only the first span found at the offset is used.
					spans[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				// Touch still handles the event, but false is returned whatever it reports.
				return false;
			}
		}
		return Touch.onTouchEvent(widget, buffer, event);
	}
}
