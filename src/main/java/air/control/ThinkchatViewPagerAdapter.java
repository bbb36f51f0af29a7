package air.control;

import java.util.List;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ViewPager adapter of Chat's emoji panel: each page is one of the given views (an
 * emotion_gridview grid), added to the pager when it is needed and removed when it is dropped.
 */
public class ThinkchatViewPagerAdapter extends ThinkchatPagerAdapter {
	private final List<View> ViewList;

	public ThinkchatViewPagerAdapter(List<View> ViewList) {
		this.ViewList = ViewList;
	}

	@Override
	public int getCount() {
		return ViewList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The page view itself is the key object.
		View Page = ViewList.get(position);
		((ViewGroup) container).addView(Page);
		return Page;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewGroup) view).removeView((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		// The pages are rebuilt by Chat, so there is nothing to keep.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
