package com.torlatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlatro.ui.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer. The header is always the
 * list's position 0 (hidden above the top until pulled), so item positions are one more than the
 * data index. Pulling the top of the list down further than the header's height and letting go
 * calls OnRefreshListener.onRefresh; stopping a scroll with the last row in sight calls
 * OnLoadListener.OnLoad. OnComplete puts both back to rest when the data has come.
 */
public class NewsListView extends ListView implements AbsListView.OnScrollListener {

	/** How much the finger must move for one pixel of header. */
	private static final int RATIO = 3;

	/**
	 * Header states. DONE is hidden, PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the finger, and
	 * REFRESHING stays open until OnComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private ProgressBar pbRefresh;
	private TextView txtRefresh;
	private int headerHeight;

	private View footerContent;
	private ProgressBar pbLoadmore;
	private TextView txtLoadmore;

	private int state = DONE;
	/**
	 * Whether startY holds the start of the current pull. Cleared on up, cancel and OnComplete.
	 */
	private boolean isRecored = false;
	private int startY;
	private boolean isLoading = false;
	private boolean isVisibleHeader = true;
	private boolean isVisibleFooter = true;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void OnLoad();
	}

	public NewsListView(Context context) {
		super(context);
		init(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.header_view_layout, this, false);
		pbRefresh = (ProgressBar) headerView.findViewById(R.id.pbRefresh);
		txtRefresh = (TextView) headerView.findViewById(R.id.txtRefresh);
		// The header is measured before it is attached so its height is known for the hiding
		// padding.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		if (headerHeight <= 0) {
			// Falls back to 50dp when the measure gives no height.
			headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		}
		// A top padding of minus its height keeps the header's content above the list's top.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Not selectable: a tap on the header is no item click.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.footer_view_layout, this, false);
		footerContent = footerView.findViewById(R.id.footer_view);
		pbLoadmore = (ProgressBar) footerView.findViewById(R.id.pbLoadmore);
		txtLoadmore = (TextView) footerView.findViewById(R.id.txtLoadmore);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
		changeHeaderViewByState();
		resetFooter();
	}

	/** Measures a view that is not laid out yet, to learn the header's height. */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** Whether the list may be pulled down to refresh. */
	public void setIsVisibleHeader(boolean isVisibleHeader) {
		this.isVisibleHeader = isVisibleHeader;
		// A refresh already running is left open until OnComplete.
		if (!isVisibleHeader && state != REFRESHING) {
			state = DONE;
			changeHeaderViewByState();
		}
	}

	/** Whether the load-more footer shows (and so whether OnLoad is ever called). */
	public void setIsVisibleFooter(boolean isVisibleFooter) {
		this.isVisibleFooter = isVisibleFooter;
		// Only the footer's content goes; the footer view stays in the list, so positions do not
		// change.
		footerContent.setVisibility(isVisibleFooter ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh or a load: the header hides and the footer returns to rest. */
	public void OnComplete() {
		state = DONE;
		isLoading = false;
		isRecored = false;
		changeHeaderViewByState();
		resetFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isVisibleHeader) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Recording starts only when position 0, the header, is the first visible row, so
				// a pull counts only at the top.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// A drag that begins lower in the list starts recording once it reaches the top,
				// measured from that point.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING && !isLoading) {
					// Example: header 60 high. Moving the finger 150 gives offset 50 (pull).
					// Moving it 180 gives offset 60 (release).
					int offset = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// setSelection(0) holds the header at the top while the finger moves.
						setSelection(0);
						if (offset <= 0) {
							state = DONE;
						} else if (offset < headerHeight) {
							state = PULL_TO_REFRESH;
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (offset <= 0) {
							state = DONE;
						} else if (offset >= headerHeight) {
							state = RELEASE_TO_REFRESH;
						}
					} else if (state == DONE) {
						if (offset > 0) {
							state = offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						}
					}
					changeHeaderViewByState();
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Example: header 60, offset 20: top padding -40, so 20 pixels of the
						// header show. At offset 60 it is fully shown; beyond that it stretches.
						headerView.setPadding(0, offset - headerHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go short of the header's height cancels the pull.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				isRecored = false;
				break;
			default:
				break;
			}
		}
		// Always passed on, so the list still scrolls during and after a pull.
		return super.onTouchEvent(ev);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			pbRefresh.setVisibility(View.GONE);
			txtRefresh.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			pbRefresh.setVisibility(View.GONE);
			txtRefresh.setText("松开立即刷新");
			break;
		case REFRESHING:
			// A padding of 0 keeps the whole header showing while refreshing.
			headerView.setPadding(0, 0, 0, 0);
			pbRefresh.setVisibility(View.VISIBLE);
			txtRefresh.setText("正在刷新...");
			break;
		case DONE:
		default:
			headerView.setPadding(0, -headerHeight, 0, 0);
			pbRefresh.setVisibility(View.GONE);
			txtRefresh.setText("下拉刷新");
			break;
		}
	}

	private void resetFooter() {
		pbLoadmore.setVisibility(View.GONE);
		txtLoadmore.setText("上拉加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops, the footer is shown, nothing is loading or refreshing,
		// and someone listens.
		if (scrollState != SCROLL_STATE_IDLE || !isVisibleFooter || isLoading
				|| state == REFRESHING || loadListener == null) {
			return;
		}
		// Only rows of data count: an empty list has nothing to load more of.
		if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		// The last position is the footer, so loading starts only when the footer itself is in
		// sight.
		if (getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			pbLoadmore.setVisibility(View.VISIBLE);
			txtLoadmore.setText("正在加载...");
			loadListener.OnLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
