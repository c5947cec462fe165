/*
 * Splits one three-tile row view into left, center and right StarItemHolders, found by their
 * container ids. ThreeRoomsAdapter stores it as the row tag.
 */
package com.brirovio.android.beauty.adapter;

import android.view.View;

import com.brirovio.android.beauty.R;

/**
 * 名模贴条目View Holder(3个为一组)
 */
public final class ThreeStarHolder {
	private StarItemHolder left;
	private StarItemHolder center;
	private StarItemHolder right;

	/**
	 * 构建一个实例
	 * 
	 * @param view
	 *            View
	 */
	public ThreeStarHolder(View view) {
		// Each container is passed to its own StarItemHolder, so the same child ids resolve
		// separately within each tile.
		this.left = new StarItemHolder(view.findViewById(R.id.id_image_left));
		this.center = new StarItemHolder(view.findViewById(R.id.id_image_center));
		this.right = new StarItemHolder(view.findViewById(R.id.id_image_right));
	}

	public StarItemHolder getLeft() {
		return left;
	}

	public StarItemHolder getCenter() {
		return center;
	}

	public StarItemHolder getRight() {
		return right;
	}

}
