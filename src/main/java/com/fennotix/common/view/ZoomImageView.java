package com.fennotix.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms its picture about its centre, between the fitted size (the minimum) and
 * MAX_ZOOM times that.
 */
public class ZoomImageView extends ImageView {

	public static final float MINI_ZOOM = 1.0f;
	public static final float MAX_ZOOM = 3.0f;

	private float scale = MINI_ZOOM;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return MINI_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * Zooms to scale, held within the minimum and maximum zoom.
	 */
	public void zoomTo(float scale) {
		this.scale = Math.max(MINI_ZOOM, Math.min(MAX_ZOOM, scale));
		setScaleX(this.scale);
		setScaleY(this.scale);
	}

	/**
	 * A new picture starts at the fitted size.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		zoomTo(MINI_ZOOM);
	}
}
