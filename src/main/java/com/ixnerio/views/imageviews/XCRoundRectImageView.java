/*
 * Clips the normal ImageView drawing to a rounded rectangle covering the whole view, with a fixed
 * 6dp corner radius.
 */
package com.ixnerio.views.imageviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rectangle with rounded corners. RoundRectImageView is the same view
 * under another name.
 */
public class XCRoundRectImageView extends ImageView {

	private static final float RADIUS_DP = 6;

	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public XCRoundRectImageView(Context context) {
		super(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Scaled to pixels on each draw, so density 2 gives 12 px corners.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		// The bounds span the full view, padding included, so the corners round the view's edge
		// rather than the image's.
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
		// The path and rect fields are reused across draws; save and restore confine the clip to
		// this view's content.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
