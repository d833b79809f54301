package co.belmerel.belmerel.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A vertical list of a person's pictures that pages one picture at a time: each picture fills the
 * list, and a scroll settles on the nearest page. The listener hears when a scroll starts, on which
 * page it settles, and when it settles on the last page.
 */
public class PagingListView extends ListView {

	public interface OnPagingListener {
		void onScrollStart(int currentPage);

		void onScrollFinished(int currentPage);

		void onNextListLoad(int currentPage);
	}

	private OnPagingListener pagingListener;
	private int currentPage;
	private int totalPageCount;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (pagingListener == null) {
					return;
				}
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					pagingListener.onScrollStart(currentPage);
				} else if (scrollState == SCROLL_STATE_IDLE) {
					settle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void settle() {
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		int page = getFirstVisiblePosition();
		if (-first.getTop() > first.getHeight() / 2 && page < totalPageCount - 1) {
			page++;
		}
		setSelection(page);
		pagingListener.onScrollFinished(page);
		if (page == totalPageCount - 1) {
			pagingListener.onNextListLoad(page);
		}
	}

	public void setPagingListener(OnPagingListener pagingListener) {
		this.pagingListener = pagingListener;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}
}
