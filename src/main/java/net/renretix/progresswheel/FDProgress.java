/*
 * Custom view that draws a filled circle and four coloured arcs around it, and rotates the arcs
 * while spinning. Colours and sizes come from defaults or XML attributes, and each colour is split
 * into channels once. onSizeChanged computes the rectangles, the paints and an alpha value, and
 * onDraw uses them. spin starts a Handler loop that redraws and advances startAngle by spinSpeed
 * every delayMillis until stopSpinning or detachment. onAttachedToWindow resumes the loop if the
 * spinning flag is still set.
 */
package net.renretix.progresswheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class FDProgress extends View {
	/** color */
	private int rimColor1 = 0xFFFF3300;
	private int rimColor2 = 0xFFFFCC00;
	private int rimColor3 = 0xFF0099FF;
	private int rimColor4 = 0xFF99CC33;
	/**
	 * Fill colour of the background circle behind the arcs.
	 */
	private int bgColor = 0xFFFFFFFF;

	/** color format */
	private int rimColor1_alpha;
	/**
	 * Channel values from 0 to 255 for the four rim colours, set in the constructors and
	 * parseAttributes. onDraw uses only red, green and blue, replacing each colour's alpha with
	 * the computed alpha field.
	 */
	private int rimColor1_red;
	private int rimColor1_green;
	private int rimColor1_blue;
	private int rimColor2_alpha;
	private int rimColor2_red;
	private int rimColor2_green;
	private int rimColor2_blue;
	private int rimColor3_alpha;
	private int rimColor3_red;
	private int rimColor3_green;
	private int rimColor3_blue;
	private int rimColor4_alpha;
	private int rimColor4_red;
	private int rimColor4_green;
	private int rimColor4_blue;

	/** size */
	private int rimWidth = 6;
	/**
	 * Each arc starts rimGap/2 degrees into its quarter turn, using integer division. With 16,
	 * each arc starts 8 degrees late and sweeps 82 degrees.
	 */
	private int rimGap = 16;
	/**
	 * Degrees added per tick. With 1 and a 16 ms delay, a full turn takes 360 ticks, roughly 5.8
	 * seconds.
	 */
	private int spinSpeed = 1;
	
	/**
	 * Angle in degrees where the first quarter begins, measured clockwise from three o'clock, so
	 * 180 is nine o'clock. It keeps growing while spinning and is never wrapped back.
	 */
	private int startAngle = 180;

	/** draw tools */
	private Paint rimPaint = new Paint();
	private Paint bgPaint = new Paint();

	/**
	 * View size, stored by onSizeChanged and read by setupBounds.
	 */
	private int layout_height = 0;
	private int layout_width = 0;
	/**
	 * View padding plus the offset that centres a square in a non-square view, recomputed by
	 * setupBounds.
	 */
	private int paddingTop = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	/**
	 * Alpha shared by all four arcs, computed in setupBounds. It stays 0 until the first size
	 * change, so the arcs are invisible until then.
	 */
	private int alpha;

	/**
	 * Milliseconds between ticks: one a frame.
	 */
	private int delayMillis = 16;
	/**
	 * Set by spin and cleared by stopSpinning. The handler reads it to decide whether to keep
	 * looping.
	 */
	boolean isSpinning = false;

	/**
	 * rectBounds frames the background circle. rimBounds is inset by half the stroke width so the
	 * stroke lands inside it.
	 */
	private RectF rectBounds = new RectF();
	private RectF rimBounds = new RectF();

	/**
	 * Handler on the thread that created the view. Each message redraws, and while spinning and
	 * attached it also advances the angle and posts the next message, which forms the animation
	 * loop.
	 */
	private Handler spinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			// Once detached, no next message is posted, so the loop stops but isSpinning stays
			// true for onAttachedToWindow to resume.
			if (isSpinning && isAttachedToWindow()) {
				startAngle += spinSpeed;
				spinHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};

	public FDProgress(Context context) {
		super(context);
		// Unsigned shift keeps alpha within 0 to 255, whereas a signed shift would make an 0xFF
		// alpha negative. For example, 0xFFFF3300 splits into alpha 255, red 255, green 51 and
		// blue 0.
		rimColor1_alpha = (rimColor1 & 0xff000000) >>> 24;
		rimColor1_red = (rimColor1 & 0x00ff0000) >>> 16;
		rimColor1_green = (rimColor1 & 0x0000ff00) >>> 8;
		rimColor1_blue = (rimColor1 & 0x000000ff);
		rimColor2_alpha = (rimColor2 & 0xff000000) >>> 24;
		rimColor2_red = (rimColor2 & 0x00ff0000) >>> 16;
		rimColor2_green = (rimColor2 & 0x0000ff00) >>> 8;
		rimColor2_blue = (rimColor2 & 0x000000ff);
		rimColor3_alpha = (rimColor3 & 0xff000000) >>> 24;
		rimColor3_red = (rimColor3 & 0x00ff0000) >>> 16;
		rimColor3_green = (rimColor3 & 0x0000ff00) >>> 8;
		rimColor3_blue = (rimColor3 & 0x000000ff);
		rimColor4_alpha = (rimColor4 & 0xff000000) >>> 24;
		rimColor4_red = (rimColor4 & 0x00ff0000) >>> 16;
		rimColor4_green = (rimColor4 & 0x0000ff00) >>> 8;
		rimColor4_blue = (rimColor4 & 0x000000ff);
	}

	/**
	 * The channel split is not repeated here, because parseAttributes redoes it after applying any
	 * attribute colours.
	 */
	public FDProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get a typed array from the XML file:
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FDProgress);

		parseAttributes(typedArray);
	}

	/**
	 * Each attribute falls back to the current field value when it is absent. Width, gap and speed
	 * are read as dimensions, so units such as dp become pixels and are then truncated to int. The
	 * array is recycled at the end and must not be read afterwards.
	 */
	private void parseAttributes(TypedArray a) {
		rimColor1 = a.getColor(R.styleable.FDProgress_rimcolor1, rimColor1);
		rimColor2 = a.getColor(R.styleable.FDProgress_rimcolor2, rimColor2);
		rimColor3 = a.getColor(R.styleable.FDProgress_rimcolor3, rimColor3);
		rimColor4 = a.getColor(R.styleable.FDProgress_rimcolor4, rimColor4);
		bgColor = a.getColor(R.styleable.FDProgress_bgcolor, bgColor);

		rimWidth = (int) a.getDimension(R.styleable.FDProgress_rimwidth,
				rimWidth);
		rimGap = (int) a.getDimension(R.styleable.FDProgress_rimgap, rimGap);
		spinSpeed = (int) a.getDimension(R.styleable.FDProgress_spinspeed, spinSpeed);

		rimColor1_alpha = (rimColor1 & 0xff000000) >>> 24;
		rimColor1_red = (rimColor1 & 0x00ff0000) >>> 16;
		rimColor1_green = (rimColor1 & 0x0000ff00) >>> 8;
		rimColor1_blue = (rimColor1 & 0x000000ff);
		rimColor2_alpha = (rimColor2 & 0xff000000) >>> 24;
		rimColor2_red = (rimColor2 & 0x00ff0000) >>> 16;
		rimColor2_green = (rimColor2 & 0x0000ff00) >>> 8;
		rimColor2_blue = (rimColor2 & 0x000000ff);
		rimColor3_alpha = (rimColor3 & 0xff000000) >>> 24;
		rimColor3_red = (rimColor3 & 0x00ff0000) >>> 16;
		rimColor3_green = (rimColor3 & 0x0000ff00) >>> 8;
		rimColor3_blue = (rimColor3 & 0x000000ff);
		rimColor4_alpha = (rimColor4 & 0xff000000) >>> 24;
		rimColor4_red = (rimColor4 & 0x00ff0000) >>> 16;
		rimColor4_green = (rimColor4 & 0x0000ff00) >>> 8;
		rimColor4_blue = (rimColor4 & 0x000000ff);

		a.recycle();
	}

	private void setupBounds() {
		// Fits the largest square into the view and splits the leftover on the long axis into
		// equal extra padding. For a 300x200 view, min is 200 and xOffset is 100, so 50 is added
		// on the left and the right.
		int minValue = Math.min(layout_width, layout_height);

		// Compute the space outside the square
		int xOffset = layout_width - minValue;
		int yOffset = layout_height - minValue;

		// Add the total offset to the padding
		paddingTop = this.getPaddingTop() + (yOffset / 2);
		paddingBottom = this.getPaddingBottom() + (yOffset / 2);
		paddingLeft = this.getPaddingLeft() + (xOffset / 2);
		paddingRight = this.getPaddingRight() + (xOffset / 2);
		// Top edge of both rectangles, derived from the view's own top padding; it is 0 when the
		// width is 0, which avoids dividing by zero. The arithmetic is integer, so 300x200 with
		// top padding 10 gives (400-300)*10/300 = 3. The bottom edge makes the height equal to the
		// view height minus both vertical paddings.
		float tmp = layout_width == 0 ? 0 : (layout_height * 2 - layout_width) * getPaddingTop() / layout_width;
		rectBounds = new RectF(paddingLeft, 
					tmp, 
					layout_width - paddingRight, layout_height+tmp - paddingTop - paddingBottom);

		// Compute the rectBounds of the rim
		rimBounds = new RectF(paddingLeft + (rimWidth / 2), tmp+ (rimWidth / 2),
				layout_width - paddingRight - (rimWidth / 2),
				layout_height+tmp - paddingTop - paddingBottom - (rimWidth / 2));
		
		// Scales opacity by the rim's width relative to the view width minus the stroke. For a
		// 300x200 view with no padding and rimWidth 6, 255*194/294 gives 168; a square view
		// without padding gives 255.
		alpha = (int) (255*rimBounds.width() / (layout_width-rimWidth));
	}

	/**
	 * The rim colour set here is overwritten for each arc in onDraw.
	 */
	private void setupPaints() {
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);

		rimPaint.setColor(rimColor1);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
	}

	/**
	 * Check if the wheel is currently spinning
	 */
	public boolean isSpinning() {
		return (isSpinning) ? true : false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the background
		canvas.drawCircle(rectBounds.left + rectBounds.width() / 2.0f, 
				rectBounds.top + rectBounds.height() / 2.0f, rectBounds.width() / 2.0f, bgPaint);
		
		// Arcs start at startAngle plus 0, 90, 180 and 270, plus rimGap/2, and each sweeps 90 -
		// rimGap/2. Each arc therefore ends exactly where the next quarter begins, leaving a
		// visible gap of rimGap/2 degrees before every arc. Passing false draws no lines to the
		// centre.
		rimPaint.setColor(Color.argb(alpha, rimColor1_red, rimColor1_green, rimColor1_blue));
		canvas.drawArc(rimBounds, startAngle+rimGap/2, 90-rimGap/2, false, rimPaint);
		rimPaint.setColor(Color.argb(alpha, rimColor2_red, rimColor2_green, rimColor2_blue));
		canvas.drawArc(rimBounds, startAngle+90+rimGap/2, 90-rimGap/2, false, rimPaint);
		rimPaint.setColor(Color.argb(alpha, rimColor3_red, rimColor3_green, rimColor3_blue));
		canvas.drawArc(rimBounds, startAngle+90+90+rimGap/2, 90-rimGap/2, false, rimPaint);
		rimPaint.setColor(Color.argb(alpha, rimColor4_red, rimColor4_green, rimColor4_blue));
		canvas.drawArc(rimBounds, startAngle+90+90+90+rimGap/2, 90-rimGap/2, false, rimPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.layout_width = w;
		this.layout_height = h;
		setupBounds();
		setupPaints();
		invalidate();
	}

	/**
	 * Reset the spinner to its start angle
	 */
	public void resetCount() {
		startAngle = 180;
		invalidate();
	}
	
	/**
	 * Set the spin speed
	 */
	public void setSpinSpeed(int spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * Start spinning the spinner
	 */
	public void spin() {
		// The guard keeps a second message chain from starting, which would otherwise advance the
		// angle twice per frame.
		if (!isSpinning) {
			isSpinning = true;
			spinHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Stop the spinning progress bar
	 */
	public void stopSpinning() {
		// Removing pending messages ends the chain, and invalidate draws the stopped state.
		isSpinning = false;
		spinHandler.removeMessages(0);

		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		// Clears any pending message before posting, so that only one chain runs after
		// reattachment.
		super.onAttachedToWindow();
		if (isSpinning) {
			spinHandler.removeMessages(0);
			spinHandler.sendEmptyMessage(0);
		}
	}

}
