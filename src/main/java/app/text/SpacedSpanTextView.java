/*
 * TextView that recovers when measuring its text throws IndexOutOfBoundsException. It copies the
 * spanned text and inserts spaces beside spans one span at a time, retrying the measure after
 * each. It then deletes each added space whose removal still measures. If no padding helps, or the
 * text isn't Spanned, plain text without spans is measured instead.
 */
package app.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpacedSpanTextView extends TextView {
	public SpacedSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	// If measuring fails, pads spans with spaces until it succeeds, then drops the padding that isn't needed
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			CharSequence text = getText();
			if (text instanceof Spanned) {
				SpannableStringBuilder padded = new SpannableStringBuilder(text);
				Object[] spans = padded.getSpans(0, padded.length(), Object.class);
				ArrayList<Object> leadingSpans = new ArrayList<>(spans.length);
				ArrayList<Object> trailingSpans = new ArrayList<>(spans.length);
				// Starts unfitted with null lists, replaced only when a padded measure succeeds.
				MeasureResult result = new MeasureResult(false, null, null);
				for (Object span : spans) {
					int start = padded.getSpanStart(span);
					int before = start - 1;
					// A leading space is added unless the character just before the span is
					// already a space.
					boolean pad = before < 0 ||
							before >= padded.length() ||
							padded.charAt(before) != ' ';
					if (pad) {
						padded.insert(start, " ");
						leadingSpans.add(span);
					}
					// End is read after the leading insert, since that insert shifts positions.
					int end = padded.getSpanEnd(span);
					pad = end < 0 ||
							end >= padded.length() ||
							padded.charAt(end) != ' ';
					if (pad) {
						padded.insert(end, " ");
						trailingSpans.add(span);
					}
					// Padding accumulates across spans: each attempt measures text padded for this
					// span and all earlier ones, and the first success stops the loop.
					try {
						setText(padded);
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						result = new MeasureResult(true, leadingSpans, trailingSpans);
						break;
					} catch (IndexOutOfBoundsException ignore) {}
				}
				if (result.fitted) {
					// Trailing spaces go first; a removal that breaks measuring is undone by
					// reinserting the space.
					for (Object span : result.trailingSpans) {
						int end = padded.getSpanEnd(span);
						padded.delete(end, end + 1);
						try {
							setText(padded);
							super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						} catch (IndexOutOfBoundsException ignore) {
							padded.insert(end, " ");
						}
					}
					// True while the view holds text that failed to measure: a failed removal
					// restores the space only in padded. It stays true with no leading spans,
					// covering a failed last trailing attempt.
					boolean remeasure = true;
					for (Object span : result.leadingSpans) {
						int space = padded.getSpanStart(span) - 1;
						padded.delete(space, space + 1);
						try {
							setText(padded);
							super.onMeasure(widthMeasureSpec, heightMeasureSpec);
							remeasure = false;
						} catch (IndexOutOfBoundsException ignore) {
							padded.insert(space, " ");
							remeasure = true;
						}
					}
					if (remeasure) {
						setText(padded);
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					}
				} else {
					setText(text.toString());
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				setText(getText().toString());
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	public static final class MeasureResult {
		public final boolean fitted;
		public final List<Object> leadingSpans, trailingSpans;
		public MeasureResult(boolean fitted, ArrayList<Object> leadingSpans, ArrayList<Object> trailingSpans) {
			this.fitted = fitted;
			this.leadingSpans = leadingSpans;
			this.trailingSpans = trailingSpans;
		}
	}
}
