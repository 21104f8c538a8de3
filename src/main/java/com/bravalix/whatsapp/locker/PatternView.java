/*
 * Turns touch events into a string of dot digits and draws that string. Each touch maps to a cell
 * of the 3 by 3 grid and adds that cell's digit once; onDraw joins consecutive digits with lines
 * and colours the crossed dots, and ACTION_UP reports the string. The StringBuilder is the only
 * state shared by touch handling and drawing. clearPattern empties it, and a new touch empties it
 * as well.
 */
package com.bravalix.whatsapp.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3 by 3 grid of dots. A finger dragged across it crosses dots; the pattern is the sequence of
 * dots crossed, one character per dot ('1' to '9', row by row). Lifting the finger hands the
 * pattern to the listener.
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPatternDrawn(String Pattern);
	}

	private static final int CROSSED_COLOUR = Color.rgb(0x00, 0x69, 0x5C);

	private final StringBuilder Pattern = new StringBuilder();
	private final Paint DotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener Listener;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke width matters only for the connecting lines, since circles use the paint's
		// default fill style.
		DotPaint.setStrokeWidth(12);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		Listener = listener;
	}

	public void clearPattern() {
		Pattern.setLength(0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// a new touch starts a new pattern, beginning with the dot under the finger
				clearPattern();
			// ACTION_DOWN falls through to here, so the dot under the first touch counts without
			// any move.
			case MotionEvent.ACTION_MOVE:
				// Scaling the touch into thirds gives the cell. On a 300-wide view, x = 150 gives
				// 150*3/300 = 1, the middle column. Touches outside the view are dropped by the
				// range check or the distance check.
				int Column = (int) (me.getX() * 3 / getWidth());
				int Row = (int) (me.getY() * 3 / getHeight());
				// A dot counts only when the finger is near its centre, so a diagonal move does
				// not catch the dots beside it.
				if (Column >= 0 && Column < 3 && Row >= 0 && Row < 3
						&& Math.hypot(me.getX() - centerX(Column), me.getY() - centerY(Row)) < Math.min(getWidth(), getHeight()) / 9f) {
					// Row 1, column 2 gives '1' + 5 = '6'.
					char Dot = (char) ('1' + Row * 3 + Column);
					// A dot already in the pattern is never added again, so a pattern holds at
					// most nine characters.
					if (Pattern.indexOf(String.valueOf(Dot)) < 0) {
						Pattern.append(Dot);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A touch that never came near a dot leaves an empty pattern, and an empty pattern
				// is not reported.
				if (Pattern.length() > 0 && Listener != null)
					Listener.onPatternDrawn(Pattern.toString());
				break;
			default:
				break;
		}
		// Returning true for every action keeps the later move and up events of the gesture coming
		// to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DotPaint.setColor(CROSSED_COLOUR);
		// Lines are drawn before the dots so the dots paint over the line ends. A single dot has
		// no line, so the loop starts at 1.
		for (int i = 1; i < Pattern.length(); i++) {
			// The digits go back to indices 0 to 8. For example, '6' gives 5, which is column 5%3
			// = 2 and row 5/3 = 1.
			int From = Pattern.charAt(i - 1) - '1', To = Pattern.charAt(i) - '1';
			canvas.drawLine(centerX(From % 3), centerY(From / 3), centerX(To % 3), centerY(To / 3), DotPaint);
		}
		for (int Dot = 0; Dot < 9; Dot++) {
			boolean Crossed = Pattern.indexOf(String.valueOf((char) ('1' + Dot))) >= 0;
			DotPaint.setColor(Crossed ? CROSSED_COLOUR : Color.GRAY);
			// The dot radius, min/18, is half of the touch radius min/9 used in onTouchEvent. On a
			// 300 by 300 view that is about 16.7 against 33.3.
			canvas.drawCircle(centerX(Dot % 3), centerY(Dot / 3), Math.min(getWidth(), getHeight()) / 18f, DotPaint);
		}
	}

	private float centerX(int Column) {
		// Column 2 on a 300-wide view has its centre at 2.5*300/3 = 250.
		return (Column + 0.5f) * getWidth() / 3;
	}

	private float centerY(int Row) {
		return (Row + 0.5f) * getHeight() / 3;
	}
}
