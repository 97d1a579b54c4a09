package com.torlatro.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of pictures, one page per URL: setData gives the URLs, loadcylcImg builds the pages and
 * loads the pictures. Every change of page is told to the OnSelectPageItem with the new page's
 * index (from 0), so a screen can show "n/total".
 */
public class ImageViewPager extends ViewPager {

	private Context mContext;
	/**
	 * Never null: setData turns a null array into an empty one. With no URLs, loadcylcImg builds
	 * an adapter with no pages.
	 */
	private String[] mUrls = new String[0];
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private OnSelectPageItem onSelectPageItem;

	public interface OnSelectPageItem {
		void onCurrentViewPagerItem(int currtentItem);
	}

	public ImageViewPager(Context context) {
		super(context);
		initView(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// ViewPager keeps a single listener set this way, so a caller that sets its own replaces
		// this one and OnSelectPageItem stops hearing of page changes.
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onSelectPageItem != null) {
					onSelectPageItem.onCurrentViewPagerItem(position);
				}
			}
		});
	}

	public void setOnSelectPageItem(OnSelectPageItem onSelectPageItem) {
		this.onSelectPageItem = onSelectPageItem;
	}

	/** Keeps the picture URLs; loadcylcImg shows them. */
	public void setData(Context context, String[] urls) {
		if (context != null) {
			mContext = context;
		}
		mUrls = urls == null ? new String[0] : urls;
	}

	/** Builds one page per URL, loads each picture and shows the first page. */
	public void loadcylcImg() {
		// Each call builds new ImageViews and a new adapter and drops the old ones. Call it again
		// after every setData.
		mImageViews.clear();
		for (String url : mUrls) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The loader fills the picture later. The page is shown empty until then.
			ImageLoader.getInstance().displayImage(url, imageView);
			mImageViews.add(imageView);
		}
		setAdapter(new ImagePagerAdapter());
		setCurrentItem(0);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One ImageView is kept per position. destroyItem only detaches it from the container,
			// so the same view is added again when the page comes back.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
