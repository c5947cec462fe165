/*
 * Shows a grid of expression icons padded out to whole rows of seven, with the last cell acting as
 * a delete key. onMeasure works out the cell count from ExpressionData and refreshes the inner
 * adapter only when that count changes. The adapter renders positions below
 * ExpressionData.getCount() as GifView cells and all later positions as ImageView cells that are
 * blank, or show the delete icon in the final cell. One item-click listener sends the chosen
 * expression string to the select listener or, for the final cell, calls the delete listener.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brirovio.android.beauty.ExpressionData;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.widget.gif.GifView;

public class ExpressionView extends GridView {

	/**
	 * deleteIconRes is -1 when the styled attribute is absent; itemCount is the padded cell count,
	 * 0 until the first measure.
	 */
	private int deleteIconRes, itemCount;
	private OnDeleteListener deleteListener;
	private OnExpressionSelectListener selectListener;

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Filler cells between the last expression and the final cell fall through both
			// branches and do nothing on click.
			if (position < ExpressionData.getCount()) {
				if (selectListener != null) {
					String expression = ExpressionData.getExpression(position);
					ExpressionData.getExpressionId(position);
					selectListener.onExpressionSelected(expression);
				}
			} else if (position == itemCount - 1) {
				if (deleteListener != null) {
					deleteListener.onDelete();
				}
			}
		}
	};

	/**
	 * Unlike the other constructors this one does not call init, so no adapter or click listener
	 * is attached here.
	 */
	public ExpressionView(Context context) {
		super(context);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ExpressionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpressionView, defStyle, 0);
		// Index 0 is the first attribute of the ExpressionView styleable; -1 means unset, and
		// getView then shows the transparent image in the last cell too.
		deleteIconRes = typedArray.getResourceId(0, -1);
		typedArray.recycle();

		setAdapter(new ExpressionAdapter());
		setOnItemClickListener(itemClickListener);
	}

	public final void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public final void setOnExpressionSelectListener(OnExpressionSelectListener listener) {
		selectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// all expressions plus the delete button, rounded up to full rows of 7
		int rows = (ExpressionData.getCount() + 1) / 7;
		// Example: 20 expressions plus the delete cell make 21, exactly 3 rows, so itemCount is
		// 21; 22 expressions make 23, 3 rows with remainder 2, so 4 rows and 28 cells, with cells
		// 22 to 26 blank and cell 27 the delete key.
		if ((ExpressionData.getCount() + 1) % 7 != 0) {
			rows++;
		}
		// Refreshing only on a change keeps a stable count from triggering a data-set refresh on
		// every measure pass.
		if (itemCount != rows * 7) {
			itemCount = rows * 7;
			if (getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private final class ExpressionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			// No item objects; clicks read the expression straight from ExpressionData by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Non-expression cells all report id 0.
			return position < ExpressionData.getCount() ? ExpressionData.getExpressionId(position) : 0;
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position < ExpressionData.getCount()) {
				// The grid mixes GifView and ImageView cells, so a recycled view is reused only
				// when it has the type this position needs.
				if (convertView == null || !(convertView instanceof GifView)) {
					view = new GifView(getContext());

					float density = getResources().getDisplayMetrics().density;
					// Each cell is a 44dp square with 10dp padding around the animated image.
					view.setLayoutParams(new LayoutParams(
							(int) (44 * density),
							(int) (44 * density)
					));
					int padding = (int) (10 * density);
					view.setPadding(padding, padding, padding, padding);

					view.setBackgroundResource(R.drawable.xml_pressed_bg);
				} else {
					view = convertView;
				}
				((GifView) view).setGifId(ExpressionData.getExpressionId(position));
			} else {
				if (convertView == null || !(convertView instanceof ImageView)) {
					view = new ImageView(getContext());

					float density = getResources().getDisplayMetrics().density;
					view.setLayoutParams(new LayoutParams(
							(int) (44 * density),
							(int) (44 * density)
					));

					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				} else {
					view = convertView;
				}
				// Only the final cell shows the delete icon; other filler cells are set to a
				// transparent image so a recycled ImageView does not keep an old icon.
				if (position == itemCount - 1 && deleteIconRes != -1) {
					((ImageView) view).setImageResource(deleteIconRes);
				} else {
					((ImageView) view).setImageResource(R.drawable.transparent);
				}
			}
			return view;
		}
	}

	public interface OnExpressionSelectListener {

		public void onExpressionSelected(String expression);
	}

	public interface OnDeleteListener {

		public void onDelete();
	}
}
