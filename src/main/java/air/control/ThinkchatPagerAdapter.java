package air.control;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * This class acts as the bridge between the ViewPager and the individual elements to be paged.
 * 主要功能是作为ViewPager和当今面页面数的桥梁，它同时主宰个体元素的创建
 */
public abstract class ThinkchatPagerAdapter extends PagerAdapter {

	/**
	 * Notified when the data set changes.
	 * 此值用来观测notifyDataSetChanged()
	 */
	public interface DataSetObserver {

		/**
		 * Called by notifyDataSetChanged after PagerAdapter's own observers.
		 */
		void onDataSetChanged();

	}

	/**
	 * Abstract method which should return the number of views available.
	 *
	 * @return int
	 */
	@Override
	public abstract int getCount();

	/**
	 * This method should create the page for the given position passed to it as an argument.
	 *
	 * @param container View
	 * @param position int
	 * @return Object
	 */
	@Override
	public abstract Object instantiateItem(View container, int position);

	/**
	 * Destroy the item from the view.
	 *
	 * @param view     View
	 * @param position int
	 * @param object   Object
	 */
	@Override
	public abstract void destroyItem(View view, int position,
			Object object);

	/**
	 * Start the update procedure.
	 *
	 * @param container View
	 */
	@Override
	public abstract void startUpdate(View container);

	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by instantiateItem(View, int).
	 *
	 * @param view   View
	 * @param object Object
	 * @return boolean
	 */
	@Override
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Finish the update procedure and display the elements on the page.
	 *
	 * @param container View
	 */
	@Override
	public abstract void finishUpdate(View container);

	/**
	 * Save the adapter's state.
	 *
	 * @return Parcelable
	 */
	@Override
	public abstract Parcelable saveState();

	/**
	 * Restore the adapter's state.
	 *
	 * @param state  Parcelable
	 * @param loader ClassLoader
	 */
	@Override
	public abstract void restoreState(Parcelable state, ClassLoader loader);

	/**
	 * Always reports the item position as unchanged.
	 *
	 * @param object Object
	 * @return int
	 */
	@Override
	public int getItemPosition(Object object) {
		// Pages are never dropped or recreated when the data changes.
		return POSITION_UNCHANGED;
	}

	/**
	 * Only one observer is held; setting another replaces it, and null stops notifications.
	 */
	private DataSetObserver mObserver;
	/**
	 * These shadow PagerAdapter's constants with the same values, -1 and -2.
	 */
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	/**
	 * Notifies the observer that the data set has changed.
	 */
	@Override
	public void notifyDataSetChanged() {
		// super tells the ViewPager, then the registered observer learns of the change.
		super.notifyDataSetChanged();
		if (mObserver != null) {
			mObserver.onDataSetChanged();
		}
	}

	/**
	 * Sets the observer notified by notifyDataSetChanged().
	 *
	 * @param observer DataSetObserver
	 */
	public void setDataSetObserver(DataSetObserver observer) {
		// Replaces any earlier observer.
		mObserver = observer;
	}

}
