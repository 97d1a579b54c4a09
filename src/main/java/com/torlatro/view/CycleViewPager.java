package com.torlatro.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torlatro.entity.PicEntity;
import com.torlatro.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The looping picture banner, a fragment placed in a layout. With setCycle(true) the views given
 * to setData must hold a copy of the last picture first and a copy of the first picture last
 * (n + 2 views for n pictures): the banner starts on view 1, and coming to rest on a copy jumps
 * to the real picture without animation, so it turns round and round. One indicator dot per
 * picture shows where it is. With setWheel(true) it moves on by itself every setTime
 * milliseconds. A tap on a picture calls ImageCycleViewListener.onImageClick with the picture's
 * entity and its view position (which counts the leading copy when cycling: position 1 is the
 * first picture).
 */
public class CycleViewPager extends Fragment {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<PicEntity> infos = new ArrayList<PicEntity>();
	private ImageView[] indicators = new ImageView[0];
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ViewPagerAdapter adapter;
	private ImageCycleViewListener mImageCycleViewListener;

	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 轮播当前位置
	private boolean isScrolling = false; // 用户正在拖动
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播

	private final Handler handler = new Handler();

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Returning here ends the loop, because it reposts itself only below. setWheel(true)
			// or setTime starts it again.
			if (!isWheel || viewPager == null || imageViews.size() <= 1) {
				return;
			}
			if (!isScrolling) {
				int current = viewPager.getCurrentItem();
				if (isCycle && current != currentPosition) {
					// Still on a copy (its scroll has not come to rest): go to its picture first.
					viewPager.setCurrentItem(currentPosition, false);
					current = currentPosition;
				}
				int next = current + 1;
				if (next >= imageViews.size()) {
					// Without cycling the last picture goes back to the first.
					next = isCycle ? imageViews.size() - 1 : 0;
				}
				viewPager.setCurrentItem(next, true);
			}
			// Also reposts during a drag, so automatic moves resume once the drag ends.
			handler.postDelayed(this, time);
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(PicEntity info, int postion, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// When cycling, selecting a copy records its real picture. With 3 pictures (5
				// views), position 0 means 3 and position 4 means 1, and the dot index is one
				// less.
				int max = imageViews.size() - 1;
				currentPosition = position;
				int indicator = position;
				if (isCycle) {
					if (position == 0) {
						currentPosition = max - 1;
					} else if (position == max) {
						currentPosition = 1;
					}
					indicator = currentPosition - 1;
				}
				setIndicator(indicator);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// isScrolling holds off automatic moves from the start of a drag until the pager
				// is idle again.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
					return;
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					isScrolling = false;
					// Resting on a copy: jump to the picture it copies.
					if (viewPager.getCurrentItem() != currentPosition) {
						viewPager.setCurrentItem(currentPosition, false);
					}
				}
			}
		});
		return view;
	}

	/** Whether the banner loops; call before setData. */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * Shows the views. When cycling, views holds n + 2 views for the n entries of list (see the
	 * class comment).
	 */
	public void setData(List<ImageView> views, List<PicEntity> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		// infos is kept even when no views are given. A null list counts as empty.
		infos = list == null ? new ArrayList<PicEntity>() : list;
		imageViews.clear();
		// Must be called after onCreateView. Without viewPager, or with no views, it returns with
		// imageViews emptied.
		if (views == null || views.size() == 0 || viewPager == null) {
			return;
		}
		imageViews.addAll(views);

		// One dot per real picture, so n + 2 views when cycling give n dots.
		int count = isCycle ? Math.max(imageViews.size() - 2, 0) : imageViews.size();
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(viewPager.getContext());
		for (int i = 0; i < count; i++) {
			View item = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) item.findViewById(R.id.image_indicator);
			indicatorLayout.addView(item);
		}

		for (int i = 0; i < imageViews.size(); i++) {
			// Each listener captures its view position. onImageClick maps a copy to its picture.
			final int position = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(position, v);
				}
			});
		}

		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		// Cycling starts on view 1, the first real picture. With two views or fewer it starts at 0
		// and no dot is marked.
		currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(isCycle ? currentPosition - 1 : currentPosition);
	}

	/** Tells the listener about a tap on the view at position; a copy stands for its picture. */
	private void onImageClick(int position, View v) {
		if (mImageCycleViewListener == null) {
			return;
		}
		int pos = position;
		int index = position;
		if (isCycle) {
			int max = imageViews.size() - 1;
			if (pos == 0) {
				pos = max - 1;
			} else if (pos == max) {
				pos = 1;
			}
			index = pos - 1;
		}
		// A tap whose index has no entry in infos is ignored.
		if (index >= 0 && index < infos.size()) {
			mImageCycleViewListener.onImageClick(infos.get(index), pos, v);
		}
	}

	/** Marks the dot of the picture at index (from 0). */
	private void setIndicator(int index) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == index ? R.drawable.check_point
					: R.drawable.uncheck_point);
		}
	}

	/** Whether the banner moves on by itself. */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first leaves a single pending runnable however often this is called.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public boolean isWheel() {
		return isWheel;
	}

	/** The time between two automatic moves, in milliseconds. */
	public void setTime(int time) {
		this.time = time;
		if (isWheel) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, time);
		}
	}

	/** Puts the indicator dots at the bottom centre instead of the bottom right. */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams old = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		if (old != null) {
			// Only the bottom margin is carried over. The other rules and margins are replaced.
			params.bottomMargin = old.bottomMargin;
		}
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onDestroyView() {
		// The runnable uses viewPager, so it must stop once the views are gone.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The copies must be distinct ImageView objects, because a view already in the
			// container cannot be added again.
			ImageView v = imageViews.get(position);
			container.addView(v);
			return v;
		}
	}
}
