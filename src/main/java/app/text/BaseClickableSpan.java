/*
 * Abstract base for clickable spans; subclasses still supply ClickableSpan's onClick.
 */
package app.text;

import android.text.style.ClickableSpan;

public abstract class BaseClickableSpan extends ClickableSpan {
	public BaseClickableSpan() {}
}
