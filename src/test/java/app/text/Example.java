/*
 * Sets up one numbered item whose text has a link over "invoice" in a laid-out SpacedSpanTextView.
 * It then taps that link with a down and an up event. It asserts nothing, so the measured size and
 * the click show only as printed output.
 */
package app.text;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// A numbered item whose text holds a link, tapped through the view
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpacedSpanTextView view = new SpacedSpanTextView(activity, null);
		activity.setContentView(view);
		// Without a movement method the view does not hand touches to the spans, so the tap would
		// never reach the link.
		view.setMovementMethod(SpanLinkMovementMethod.instance);
		SpannableStringBuilder text = new SpannableStringBuilder("Pay the invoice");
		text.setSpan(new NumberLabelSpan(0, 1), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The span covers offsets 8 to 15, which is exactly the word "invoice" in "Pay the
		// invoice".
		text.setSpan(new BaseClickableSpan() {
			@Override
			public void onClick(View widget) {
				System.out.println("clicked: invoice");
			}
		}, 8, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		// Layout has to happen before the tap so that getLayout and getHeight give real
		// coordinates for the event.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		System.out.println("measured: " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
		// Taps the middle of "invoice"
		float x = view.getLayout().getPrimaryHorizontal(11) + view.getTotalPaddingLeft();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
