/*
 * Robolectric tests for three text helpers. NumberLabelSpan is drawn into a canvas that records
 * each call and is sent through a Parcel. SpacedSpanTextView must pad a replacement span with
 * spaces only where measuring that span demands them. SpanLinkMovementMethod must select and click
 * the link under a touch. The helpers measured, padded and touch build a laid-out view in a fresh
 * activity, turn one padding case into a comparable string, and map a text offset to view
 * coordinates.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
	// Records each label drawn, with its position and the paint's style while drawing
	static final class RecordingCanvas extends Canvas {
		/**
		 * Returned by isHardwareAccelerated, so the same span can be drawn once as on a hardware
		 * canvas and once as on a software one.
		 */
		final boolean accelerated;
		final List<String> drawn = new ArrayList<>();
		RecordingCanvas(boolean accelerated) {
			this.accelerated = accelerated;
		}
		@Override
		public boolean isHardwareAccelerated() {
			return accelerated;
		}
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// The paint's style is read at draw time because the span may change it while drawing;
			// the test then checks that it was put back.
			drawn.add(text + "@" + x + "," + y + " " + paint.getStyle());
		}
	}

	@Test
	public void numberLabelSpanDrawsItsLabelOnceAndParcelsItsLevel() {
		NumberLabelSpan span = new NumberLabelSpan(3, 7);
		assertEquals(23, span.getLeadingMargin(true));
		SpannableString text = new SpannableString("first line\nsecond");
		text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		for (boolean accelerated : new boolean[] {true, false}) {
			RecordingCanvas c = new RecordingCanvas(accelerated);
			// Draws the first line (offsets 0 to 11, top 0, baseline 15, bottom 20) and then the
			// second line (11 to 17, not first), both at x 10. Only the first line should give a
			// label: "7.", filled, at x 11, with y 15 on a hardware canvas or y 10 otherwise.
			span.drawLeadingMargin(c, paint, 10, 1, 0, 15, 20, text, 0, 11, true, null);
			span.drawLeadingMargin(c, paint, 10, 1, 20, 35, 40, text, 11, 17, false, null);
			assertEquals(List.of(accelerated ? "7.@11.0,15.0 FILL" : "7.@11.0,10.0 FILL"), c.drawn);
			assertEquals(Paint.Style.STROKE, paint.getStyle());
		}
		Parcel p = Parcel.obtain();
		span.writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals(3, p.readInt());
		p.recycle();
		// Parceled text comes back without it, not as another span, and later spans keep their place
		text.setSpan(new StyleSpan(Typeface.BOLD), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		p = Parcel.obtain();
		TextUtils.writeToParcel(text, p, 0);
		p.setDataPosition(0);
		// Reading back rebuilds the text and the spans the parcel held, so the checks below see
		// only what survived the round trip.
		Spanned back = (Spanned) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(0, back.getSpans(0, back.length(), BulletSpan.class).length);
		StyleSpan[] bold = back.getSpans(0, back.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(11, back.getSpanStart(bold[0]));
	}

	// Throws the way the platform does unless a space stands where it needs one
	static final class NeedySpan extends ReplacementSpan {
		final boolean before, after, never;
		NeedySpan(boolean before, boolean after, boolean never) {
			this.before = before;
			this.after = after;
			this.never = never;
		}
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// Each side is checked against the span's own range. For X at 2 to 3 in "abXcd",
			// needing a space before looks at offset 1, which is 'b', so it throws until a space
			// is inserted there.
			if (never || before && (start == 0 || text.charAt(start - 1) != ' ')
					|| after && (end == text.length() || text.charAt(end) != ' ')) {
				throw new IndexOutOfBoundsException();
			}
			return 10;
		}
		@Override
		public void draw(Canvas c, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint p) {}
	}

	private static SpacedSpanTextView measured(CharSequence text, boolean links) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpacedSpanTextView view = new SpacedSpanTextView(activity, null);
		activity.setContentView(view);
		if (links) {
			view.setMovementMethod(SpanLinkMovementMethod.instance);
		}
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	/**
	 * Returns the shown text and the number of NeedySpans it still holds, joined as "text|count".
	 */
	private static String padded(boolean before, boolean after, boolean never) {
		SpannableString text = new SpannableString("abXcd");
		text.setSpan(new NeedySpan(before, after, never), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharSequence shown = measured(text, false).getText();
		// Shown text that is not Spanned holds no spans, so that case counts as zero.
		int spans = shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), NeedySpan.class).length : 0;
		return shown + "|" + spans;
	}

	@Test
	public void spacedSpanTextViewPadsSpansOnlyWhereMeasuringNeedsIt() {
		assertEquals("abXcd|1", padded(false, false, false));
		assertEquals("ab Xcd|1", padded(true, false, false));
		assertEquals("abX cd|1", padded(false, true, false));
		assertEquals("ab X cd|1", padded(true, true, false));
		// A span that throws whatever the spacing is gets dropped, and the text stays unpadded.
		assertEquals("abXcd|0", padded(false, false, true));
	}

	static final class Link extends BaseClickableSpan {
		int clicks;
		@Override
		public void onClick(View widget) {
			clicks++;
		}
	}

	/**
	 * The event lands on the character at that offset: x is the offset's horizontal position and y
	 * is the middle of its line, both shifted by the view's padding.
	 */
	private static MotionEvent touch(TextView view, int action, int offset) {
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void spanLinkMovementMethodSelectsAndClicksTheTouchedLink() {
		SpannableString text = new SpannableString("see one and two here");
		Link one = new Link(), two = new Link();
		text.setSpan(one, 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(two, 12, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpacedSpanTextView view = measured(text, true);
		// Offset 13 is the "w" of "two", inside the second link (12 to 15); the down event alone
		// selects that link's whole range.
		view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_DOWN, 13));
		assertEquals(12, Selection.getSelectionStart(view.getText()));
		assertEquals(15, Selection.getSelectionEnd(view.getText()));
		view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_UP, 13));
		assertEquals(0, one.clicks);
		assertEquals(1, two.clicks);
		// An up at offset 9, inside "and" and outside both links, is not handled, clears the
		// selection and fires no click.
		assertFalse(SpanLinkMovementMethod.instance.onTouchEvent(view, (Spannable) view.getText(),
				touch(view, MotionEvent.ACTION_UP, 9)));
		assertEquals(-1, Selection.getSelectionStart(view.getText()));
		assertEquals(1, two.clicks);
	}
}
