/*
 * Shows every adapter view side by side in one row that scrolls sideways. A data change, or a new
 * adapter, only sets mDataChanged and asks for layout, and the next measure pass rebuilds all
 * children and measures them. Layout then places the children edge to edge and derives mMaxX, the
 * scroll limit. Touches go to the children first and then to the gesture detector. Drags move
 * scrollX directly, flings run through mScroller and computeScroll, and every move is clamped to
 * the range 0 to mMaxX.
 */
package com.torlatro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: every view of the adapter is laid out left to right in one row, and the row
 * scrolls sideways by drag and fling. A tap on a cell calls the OnItemClickListener. Meant for
 * short lists (such as an order's goods pictures): it keeps all views and recycles none.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by the observer and by reset, and cleared only in onMeasure when the children are
	 * rebuilt; onLayout also reads it to force that rebuild.
	 */
	private boolean mDataChanged = false;
	/** The furthest the row can scroll, in pixels. */
	private int mMaxX = 0;
	/**
	 * Drives flings only; onDown and reset stop it so a running fling cannot move the row after a
	 * touch or a data reset.
	 */
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * onChanged keeps the current scroll position, while onInvalidated also scrolls back to 0
	 * through reset.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Runs after the field initializers, so mOnGesture already holds its listener when the
	 * detector is built.
	 */
	private void initView(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first means changes in the old adapter no longer trigger layout here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Runs even for a null adapter, so the next measure pass clears all children.
		reset();
	}

	private void reset() {
		// The fling must stop before scrollTo(0, 0); otherwise computeScroll would move the row
		// back to the fling's position.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Replaces the children with fresh views from the adapter. */
	private void fillChildren() {
		// The in-layout variant adds no further layout request while measuring is under way.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No convertView is passed, so each child is a new view from the adapter.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Appends with preventRequestLayout true, for the same reason as the removal above.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			fillChildren();
		}
		int paddingV = getPaddingTop() + getPaddingBottom();
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly, for example 80 gives EXACTLY 80. WRAP_CONTENT and
			// MATCH_PARENT are both negative and get UNSPECIFIED, so each cell takes its natural
			// width.
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Any width mode other than UNSPECIFIED takes the offered size, even AT_MOST with narrower
		// content; totalWidth counts only when the width is unconstrained.
		int width = widthMode == MeasureSpec.UNSPECIFIED ? totalWidth : widthSize;

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a tallest child of 120 with 10 of vertical padding gives 130. Under AT_MOST 100
		// this becomes 100, and under EXACTLY it becomes the given size.
		int height = maxHeight + paddingV;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			// Data changed without a new measure pass: measure now with the size we have.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		// Children are top-aligned at the top padding, with no gap between cells.
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(left, top, left + w, top + child.getMeasuredHeight());
			left += w;
		}
		// Example: the content ends at 900, there is no right padding and the view is 400 wide, so
		// mMaxX is 500. Content narrower than the view gives 0.
		mMaxX = Math.max(0, left + getPaddingRight() - (r - l));
		// When the row has shrunk, this pulls the scroll back inside the new limit.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while a fling runs, and postInvalidate brings the next
		// call, so the fling moves frame by frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxX));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Both the children and the detector see every event. Because onDown returns true, a down
		// event always counts as handled and the rest of the gesture arrives here.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical-leaning drags leave the parent free to intercept, but they still move the
			// row by their small sideways part.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// A sideways drag belongs to this row, not to a list it sits in.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is the previous x minus the current x. A finger moving 30 to the left from
			// scrollX 100 gives scrollTo(130), clamped to mMaxX.
			scrollTo(clamp(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a finger moving right must lower scrollX; the fling
			// is bounded to 0 to mMaxX and has no vertical range.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Children keep unscrolled coordinates, so the tap is shifted by scrollX: a tap at 50
			// with scrollX 200 tests x 250. y is not shifted because the row never scrolls
			// vertically.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom()) {
					// Uses the adapter's item id, or the index when there is no adapter.
					long id = mAdapter == null ? i : mAdapter.getItemId(i);
					performItemClick(child, i, id);
					return true;
				}
			}
			// A tap in padding or beyond the last cell hits no child and is reported as not
			// handled.
			return false;
		}
	};
}
