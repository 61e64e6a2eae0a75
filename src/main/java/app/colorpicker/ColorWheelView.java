/*
 * Draws a square color picker: a hue and saturation disc in the centre, a left half ring filled
 * with the current color, and a right half ring whose gradient and marker show brightness.
 * onSizeChanged derives every radius from the width, pre-renders the disc into a bitmap and builds
 * both ring paths, so onDraw depends on it having run first. The hsv array is the only color
 * state: touches on the disc set hue and saturation, touches on the right ring set value, getColor
 * converts it, and it is carried across recreation in the saved instance state.
 */
package app.colorpicker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import incredible.apps.amazing.cube.lite.SettingsCube;

public final class ColorWheelView extends View
{
	/**
	 * Radii from the centre outward: wheelRadius (disc) < innerRadius < markerRadius, with
	 * markerGap as the triangle marker's depth beyond markerRadius.
	 */
	public int wheelRadius;
	public int innerRadius;
	public int markerRadius;
	public int markerGap;
	/**
	 * Hue in degrees, saturation and value in 0..1; the start value is white.
	 */
	public float[] hsv = new float[] { 0f, 0f, 1f };
	public Paint knobOutlinePaint;
	public Paint indicatorPaint;
	public Paint huePaint;
	public Paint valuePaint;
	public Paint trianglePaint;
	public Paint colorPaint;
	public RectF knobRect;
	public RectF outerRect;
	public RectF innerRect;
	public Path colorPath;
	public Path valuePath;
	public Path trianglePath;
	public Bitmap wheelBitmap;
	public Matrix rotationMatrix;
	
	public ColorWheelView(final SettingsCube context)
	{
		super(context);
		
		this.knobOutlinePaint = new Paint();
		this.knobOutlinePaint.setStyle(Paint.Style.STROKE);
		this.knobOutlinePaint.setStrokeWidth(2f);
		this.knobOutlinePaint.setARGB(128, 0, 0, 0);
		
		this.indicatorPaint = new Paint();
		this.indicatorPaint.setStyle(Paint.Style.STROKE);
		this.indicatorPaint.setStrokeWidth(2f);
		
		this.trianglePaint = new Paint();
		
		this.huePaint = new Paint();
		this.huePaint.setAntiAlias(true);
		this.huePaint.setDither(true);
		
		this.valuePaint = new Paint();
		this.valuePaint.setAntiAlias(true);
		this.valuePaint.setDither(true);
		
		this.colorPaint = new Paint();
		this.colorPaint.setAntiAlias(true);
		
		this.colorPath = new Path();
		this.valuePath = new Path();
		this.trianglePath = new Path();
		this.outerRect = new RectF();
		this.innerRect = new RectF();
		this.knobRect = new RectF();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public final void onDraw(Canvas canvas)
	{
		int cx = (getWidth() / 2);
		int cy = (getHeight() / 2);

		// The bitmap is wheelRadius*2 square, so offsetting by wheelRadius centres it in the view.
		canvas.drawBitmap(this.wheelBitmap, cx - this.wheelRadius, cy - this.wheelRadius, null);

		this.colorPaint.setColor(Color.HSVToColor(this.hsv));
		canvas.drawPath(this.colorPath, this.colorPaint);

		// Three evenly spaced stops: black at the sweep start, the full-brightness color halfway
		// round, white at the end.
		SweepGradient sg = new SweepGradient(cx, cy, new int[] { 0xFF000000,
				Color.HSVToColor(new float[] { this.hsv[0], this.hsv[1], 1f }), 0xFFFFFFFF }, null);

		// Rotating 270 degrees moves the sweep start from the right to the top, so the right half
		// ring runs from black at the top to full brightness at the bottom, matching the value
		// angle used below.
		sg.setLocalMatrix(this.rotationMatrix);
		
		this.valuePaint.setShader(sg);
		canvas.drawPath(this.valuePath, this.valuePaint);

		double hueRad = (float) Math.toRadians(this.hsv[0]);
		// The minus signs undo the 180 degree shift added in onTouchEvent: hue 180 with saturation
		// 1 puts the knob wheelRadius to the right, where the touch that chose it landed.
		int xoffset = (int) (-Math.cos(hueRad) * this.hsv[1] * this.wheelRadius);
		int yoffset = (int) (-Math.sin(hueRad) * this.hsv[1] * this.wheelRadius);
		// Knob diameter is 7.5% of the disc radius, about 8.7 px for a radius of 116.
		float knobSize = this.wheelRadius * 0.075f;
		knobSize = knobSize / 2;
		this.knobRect.set((int)(cx + xoffset-knobSize), (int)(cy + yoffset-knobSize), (int)(cx + xoffset-knobSize) + knobSize * 2, (int)(cy + yoffset-knobSize) + knobSize * 2);
		canvas.drawOval(this.knobRect, this.knobOutlinePaint);

		// Gray at brightness 1 - value, so the line is dark where the ring is bright and light
		// where it is dark.
		this.indicatorPaint.setColor(Color.HSVToColor(new float[] { 0f, 0f, 1f - this.hsv[2] }));
		// Maps value 0..1 to -90..+90 degrees: 0 at the top, 0.5 straight right, 1 at the bottom,
		// the same range onTouchEvent reads back.
		double v = (this.hsv[2] - 0.5f) * Math.PI;
		float dx = (float)Math.cos(v);
		float dy = (float)Math.sin(v);
		canvas.drawLine(this.innerRadius * dx + cx, this.innerRadius * dy + cy, this.markerRadius * dx + cx, this.markerRadius * dy + cy, this.indicatorPaint);

		// markerGap is 4% of the width in integer math, so it is 0 and the triangle is skipped for
		// any width under 25.
		if (this.markerGap > 0)
		{
			int x = getWidth() / 2;
			int y = getHeight() / 2;
			v = (this.hsv[2] - 0.5f) * Math.PI;
			// Half the width of the marker triangle: 1.875 degrees in radians
			double angleSpacing = 0.032724923474893676;
			double angle = v + angleSpacing;
			double angle2 = v - angleSpacing;
			// Tip on markerRadius and base corners markerGap further out, so the triangle points
			// inward at the indicator line.
			double x1 = Math.cos(v) * this.markerRadius;
			double y1 = Math.sin(v) * this.markerRadius;
			double x2 = Math.cos(angle) * (this.markerRadius + this.markerGap);
			double y2 = Math.sin(angle) * (this.markerRadius + this.markerGap);
			double x3 = Math.cos(angle2) * (this.markerRadius + this.markerGap);
			double y3 = Math.sin(angle2) * (this.markerRadius + this.markerGap);
			this.trianglePath.reset();
			this.trianglePath.moveTo((float)x1 + x, (float)y1 + y);
			this.trianglePath.lineTo((float)x2 + x, (float)y2 + y);
			this.trianglePath.lineTo((float)x3 + x, (float)y3 + y);
			this.trianglePath.lineTo((float)x1 + x, (float)y1 + y);

			// Filled with the current color first, then the same path is outlined in black.
			this.trianglePaint.setColor(Color.HSVToColor(this.hsv));
			this.trianglePaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(this.trianglePath, this.trianglePaint);

			this.trianglePaint.setStyle(Paint.Style.STROKE);
			this.trianglePaint.setStrokeJoin(Paint.Join.ROUND);
			this.trianglePaint.setColor(0xFF000000);
			canvas.drawPath(this.trianglePath, this.trianglePaint);
		}
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		int cx = w / 2;
		int cy = h / 2;
		
		// Only w is used, relying on onMeasure keeping the view square; with w = 400 this gives
		// ringPadding 20, markerPadding 8, markerGap 16, pieWidth 40, so markerRadius 176,
		// innerRadius 136 and wheelRadius 116.
		int ringPadding = w * 5 / 100;
		int markerPadding = w * 2 / 100;
		
		this.markerGap = w * 4 / 100;
		int pieWidth = w * 10 / 100;
		
		this.markerRadius = cx - markerPadding - this.markerGap;
		
		this.innerRadius = this.markerRadius - pieWidth;
		
		this.wheelRadius = this.innerRadius - ringPadding;
		
		this.outerRect.set(cx - this.markerRadius, cy - this.markerRadius, cx + this.markerRadius, cy + this.markerRadius);
		this.innerRect.set(cx - this.innerRadius, cy - this.innerRadius, cx + this.innerRadius, cy + this.innerRadius);

		int[] colors = new int[13];
		float[] hueHsv = new float[] { 0f, 1f, 1f };
		
		for (int i=0;i<13;i++)
		{
			// Thirteen stops 30 degrees apart starting at hue 180, which the sweep places at its
			// start on the right; the last stop repeats the first so the gradient closes without a
			// seam.
			hueHsv[0] = (180 + i * 30) % 360;
			colors[i] = Color.HSVToColor(hueHsv);
		}
    	colors[12] = colors[0];
		
		// Shaders are centred at (wheelRadius, wheelRadius) because they paint the bitmap, not the
		// view.
		SweepGradient sg = new SweepGradient(this.wheelRadius, this.wheelRadius, colors, null);
				
		RadialGradient rg = new RadialGradient(this.wheelRadius, this.wheelRadius, this.wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		
		// The white-to-transparent radial layer is drawn over the hues, fading saturation to zero
		// at the centre.
		ComposeShader shader = new ComposeShader(sg, rg, PorterDuff.Mode.SRC_OVER);

		this.huePaint.setShader(shader);

		int dia = this.wheelRadius * 2;

		Bitmap b = Bitmap.createBitmap(dia, dia, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b);
		c.drawCircle(this.wheelRadius, this.wheelRadius, this.wheelRadius, this.huePaint);

		this.wheelBitmap = b;

		// Rebuilt on each size change because it rotates about the current view centre.
		this.rotationMatrix = new Matrix();
		this.rotationMatrix.preRotate(270, cx, cy);

		this.colorPath.reset();
		// Outer arc from the top counterclockwise to the bottom, then inner arc back up: the left
		// half ring.
		this.colorPath.arcTo(this.outerRect, 270, -180);
		this.colorPath.arcTo(this.innerRect, 90, 180);

		this.valuePath.reset();
		// Mirror image of colorPath: the right half ring that shows brightness and takes value
		// touches.
		this.valuePath.arcTo(this.outerRect, 270, 180);
		this.valuePath.arcTo(this.innerRect, 90, -180);
	}
	
	public int getColor()
	{
		// The result is fully opaque, since HSVToColor sets alpha to 255.
		return Color.HSVToColor(this.hsv);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Size is the minimum of the width and height
		int size = Math.min(widthSize, heightSize);
		
		// The color wheel must be square, regardless of the dimensions of
		// the view
		setMeasuredDimension(size, size);
	}
	
	@Override
	public final void onRestoreInstanceState(Parcelable state)
	{
		// Only bundles written by onSaveInstanceState are unwrapped; the saved array replaces hsv
		// outright and the nested super state is passed on.
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			
			this.hsv = bundle.getFloatArray("color");
			state = bundle.getParcelable("super");
		}
		
		super.onRestoreInstanceState(state);
	}
	
	@Override
	public final Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		
		bundle.putFloatArray("color", this.hsv);
		bundle.putParcelable("super", super.onSaveInstanceState());
		
		return bundle;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Down and move both update the color, so dragging follows the finger; other actions go to
		// the superclass.
		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
		{
			// Get their finger location
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			// Set the origin to the center of the view instead of the upper
			// left corner
			int xc = x - (getWidth() / 2);
			int yc = y - (getHeight() / 2);
			
			// Calculate the distance of their touch from the origin/center
			double d = Math.sqrt(xc * xc + yc * yc);
			
			// On the disc, atan2 gives -180..180 degrees, shifted to a 0..360 hue, and distance
			// over radius gives saturation.
			if (d <= this.wheelRadius)
			{
				// If they touch within the radius of the wheel, calculate the
				// degree of the hue by getting the point's angle about the origin
				this.hsv[0] = (float) (Math.toDegrees(Math.atan2(yc, xc)) + 180f);
				
				// Normalize distance to a fraction of the maximum radius (the
				// view could be asymmetrical)
				this.hsv[1] = Math.max(0f, Math.min(1f, (float) (d / this.wheelRadius)));
			}
			else if (x >= getWidth() / 2 && d >= this.innerRadius)
			{
				// If they touch the right half of the outer ring, get the angle
				// starting from the middle and calculate the brightness
				double angle = Math.atan2(yc, xc) / Math.PI;
				// atan2 over PI is -0.5..0.5 on the right half, so adding 0.5 gives 0 at the top,
				// 0.5 straight right and 1 at the bottom; any right-side touch at least
				// innerRadius away counts, including ones beyond the ring.
				angle = Math.max(0, Math.min(1, angle + 0.5));
				this.hsv[2] = (float) angle;
			}
			else
			{
				// Touches between the disc and the ring, or on the left ring, are consumed without
				// changing the color or redrawing.
				return true;
			}
			
			invalidate();
			
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	public void setColor(final int color)
	{
		// Converts into the existing hsv array in place.
		Color.colorToHSV(color, this.hsv);
	}
}
