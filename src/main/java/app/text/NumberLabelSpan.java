/*
 * Paragraph span that indents text and paints a numbered label such as "3." in the indent. Android
 * asks getLeadingMargin for the indent width, then calls drawLeadingMargin for each line, and this
 * span paints only on its first line.
 */
package app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public final class NumberLabelSpan implements LeadingMarginSpan, ParcelableSpan {
	public final int level;
	public final String label;
	public NumberLabelSpan(int level, int number) {
		this.level = level;
		label = number + ".";
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final int getLeadingMargin(boolean first) {
		// Indent in pixels grows with level: level 2 gives 22.
		return level + 20;
	}
	@Override
	public final void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
		// Don't draw its label more than once
		if (((Spanned) text).getSpanStart(this) == start) {
			// Fill is forced for the label, then the caller's style is restored on the shared
			// Paint.
			Paint.Style style = p.getStyle();
			p.setStyle(Paint.Style.FILL);
			// With hardware acceleration the label sits on the line baseline; otherwise its
			// baseline is the line's vertical middle.
			if (c.isHardwareAccelerated()) {
				c.save();
				c.drawText(label, x + dir, baseline, p);
				c.restore();
			} else {
				c.drawText(label, x + dir, (top + bottom) / 2f, p);
			}
			p.setStyle(style);
		}
	}
	@Override
	public final int getSpanTypeId() {
		// No framework span type, so the framework leaves it out when it parcels text
		return 0;
	}
	@Override
	public final int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}
	@Override
	public final void writeToParcel(Parcel p, int flags) {
		p.writeInt(level);
	}
	@Override
	public final void writeToParcelInternal(Parcel p, int flags) {
		writeToParcel(p, flags);
	}
}
