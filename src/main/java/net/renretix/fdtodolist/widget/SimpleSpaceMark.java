/*
 * The same layered image-and-badge view as CWSpaceMark, except that the badge stroke width can
 * also be set, through the attribute at index 3 and through setHintStyle. Attributes are read
 * before initViews so the children start with them, and the one-argument constructor keeps the
 * defaults. setHintStyle changes the background, stroke width and margin after construction and
 * pushes them to both the badge and the image's layout params.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageViewHexagon2;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import net.renretix.fdtodolist.R;

public class SimpleSpaceMark extends RelativeLayout {

	private int hintBackground = 0x88000000;
	private int hintStrokeWidth = 1;
	private int hintTextColor = 0x00FFFFFF;
	private int hintStrokeColor = 0x00FFFFFF;
	private int hintFillColor = 0x00FFFFFF;
	private int hintBorderColor = 0x33000000;
	private int hintMargin = 0;

	private NetworkImageViewHexagon2 imageView;
	private HexagonBadge hintView;

	public SimpleSpaceMark(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.SpaceMark));
		initViews(context);
	}

	public SimpleSpaceMark(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.SpaceMark));
		initViews(context);
	}

	public SimpleSpaceMark(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		imageView = new NetworkImageViewHexagon2(context);
		imageView.setDefaultImageResId(R.drawable.bg_gray);
		imageView.setErrorImageResId(R.drawable.bg_gray);

		hintView = new HexagonBadge(context);
		hintView.setDuplicateParentStateEnabled(true);
		hintView.setColors(hintBackground, hintStrokeWidth, hintTextColor,
				hintStrokeColor, hintFillColor, hintBorderColor);

		// A size of -1 means MATCH_PARENT. The image is inset on every side by hintMargin, while
		// the badge fills the whole layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		params.setMargins(hintMargin, hintMargin, hintMargin, hintMargin);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, -1);
		
		addView(imageView, params);
		addView(hintView,params2);
	}

	// Indices refer to the attributes of R.styleable.SpaceMark
	private void readAttributes(TypedArray a) {
		hintBackground = a.getColor(2,
				hintBackground);
		// Read as a pixel dimension, so a dp value given in XML is converted to pixels here.
		hintStrokeWidth = a.getDimensionPixelSize(
				3, hintStrokeWidth);
		hintTextColor = a.getColor(5,
				hintTextColor);
		hintStrokeColor = a.getColor(6,
				hintStrokeColor);
		hintFillColor = a.getColor(4,
				hintFillColor);
		hintBorderColor = a.getColor(1,
				hintBorderColor);
		hintMargin = a.getDimensionPixelSize(
				0, hintMargin);
		a.recycle();
	}

	/**
	 * bg is the badge background colour, w its stroke width and m the image inset in pixels. The
	 * text, stroke, fill and border colours keep their current values.
	 */
	public void setHintStyle(int bg, int w, int m) {
		hintBackground = bg;
		hintStrokeWidth = w;
		hintMargin = m;

		hintView.setColors(hintBackground, hintStrokeWidth, hintTextColor,
				hintStrokeColor, hintFillColor, hintBorderColor);
		// invalidate makes the badge redraw with the new colours and width.
		hintView.invalidate();

		// Reuses the params set in initViews, so the image still matches its parent in size;
		// setLayoutParams then triggers a new layout with the new margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.setMargins(hintMargin, hintMargin, hintMargin, hintMargin);
		imageView.setLayoutParams(params);
	}

	public void setSpaceMarkBitmap(Bitmap bmp){
		imageView.setImageBitmapHexagon(bmp);
	}
	
	public void setSpaceMarkUrl(String url) {
		imageView.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
	}
}
