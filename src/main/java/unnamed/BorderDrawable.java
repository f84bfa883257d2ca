/*
 * Draws a shape twice, first filled in one colour and then outlined in another, for a bordered
 * frame.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with one colour and outlined with another (the remote preview's frame).
 */
public class BorderDrawable extends ShapeDrawable {
	private final Paint fillPaint;
	private final Paint strokePaint;

	public BorderDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth) {
		super(shape);
		// Copies the drawable's own paint, so flags such as anti-aliasing carry over to both
		// paints.
		fillPaint = new Paint(getPaint());
		fillPaint.setColor(fillColor);
		// The stroke paint starts as a copy of the fill paint and then takes its own style, width
		// and colour.
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, fillPaint);
		// The outline is drawn last so it sits on top of the fill.
		shape.draw(canvas, strokePaint);
	}
}
