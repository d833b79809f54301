/*
 * Stand-in for TwoWayView (not served by any registry here): a working horizontal list with the
 * members the app calls. Items are the adapter's views laid side by side, each of the item width
 * (or its own measured width), with item padding between them and list padding at both ends. It
 * scrolls by dragging; as in an AdapterView, getChildAt(0) is the first visible position's view.
 */
package org.lucasr.twowayview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			// the scroll is kept within the new data, so that the first visible position exists
			scrollTo(scroll);
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private int itemWidth;
	private int itemPadding;
	private int listPadding;
	private int scroll;
	private int firstPosition;
	private float downX;
	private float lastX;
	private boolean dragging;

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scroll = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	public void setSelectionFromOffset(int position, int offset) {
		scrollTo(listPadding + position * (stride()) - offset);
	}

	public void smoothScrollToPosition(int position) {
		// Jumps at once, where the library animates the scroll.
		setSelection(position);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
		requestLayout();
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
		requestLayout();
	}

	public void setListPadding(int listPadding) {
		this.listPadding = listPadding;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return firstPosition + getChildCount() - 1;
	}

	@Override
	public int getPositionForView(View view) {
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() == this) {
				return firstPosition + indexOfChild(v);
			}
		}
		return INVALID_POSITION;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private View itemView(int position) {
		View view = itemViews.get(position);
		if (view == null) {
			// Views are made with no convertView and kept per position until the data changes,
			// whereas the library recycles them.
			view = adapter.getView(position, null, this);
			itemViews.put(position, view);
		}
		return view;
	}

	private int width() {
		if (itemWidth > 0 || count() == 0) {
			return itemWidth;
		}
		View first = itemView(0);
		first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return first.getMeasuredWidth();
	}

	private int stride() {
		return Math.max(1, width() + itemPadding);
	}

	private void scrollTo(int x) {
		int max = Math.max(0, 2 * listPadding + count() * stride() - itemPadding - getWidth());
		scroll = Math.max(0, Math.min(x, max));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		int total = count();
		int stride = stride();
		int width = width();
		int height = bottom - top;
		firstPosition = Math.max(0, Math.min(total, (scroll - listPadding) / stride));
		int position = firstPosition;
		for (; position < total; position++) {
			int x = listPadding + position * stride - scroll;
			if (x >= right - left) {
				break;
			}
			View child = itemView(position);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + width, height);
		}
		if (scrollListener != null) {
			scrollListener.onScroll(this, firstPosition, position - firstPosition, total);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && scrollListener != null) {
				scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			dragging = true;
			scrollTo(scroll + (int) (lastX - event.getX()));
			lastX = event.getX();
			return true;
		// Lifting the finger stops the list dead; the library would fling on with the release
		// velocity.
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
						performItemClick(child, firstPosition + i, adapter.getItemId(firstPosition + i));
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
