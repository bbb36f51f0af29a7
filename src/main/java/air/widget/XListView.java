package air.widget;

import air.zhiji.meiyo.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (xlistview_header) as its first row and a load-more
 * footer (xlistview_footer) as its last. Pulling the top of the list down past the header's height
 * and letting go calls onRefresh; pulling the bottom up past the footer, tapping the footer or
 * scrolling to the end calls onLoadMore. Header and footer are not items: a click on them reaches
 * no OnItemClickListener, and the adapter's rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Told when the user asks for the list to be reloaded or for the next page.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;
	/**
	 * The finger moves the header and footer this many times slower than it moves.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	private IXListViewListener Listener;
	private float LastY = -1;
	/**
	 * True while the current gesture moves the header; the list itself was told to cancel it.
	 */
	private boolean PullingHeader = false;

	private final LinearLayout HeaderContainer;
	private final View HeaderContent;
	private final ImageView HeaderArrow;
	private final ProgressBar HeaderProgress;
	private final TextView HeaderHint;
	private final TextView HeaderTime;
	private final int HeaderHeight;
	private int HeaderState = STATE_NORMAL;
	private boolean EnablePullRefresh = true;
	private boolean PullRefreshing = false;

	private final View FooterContent;
	private final ProgressBar FooterProgress;
	private final TextView FooterHint;
	private final int FooterPullHeight;
	private boolean EnablePullLoad = false;
	private boolean PullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater Inflater = LayoutInflater.from(context);
		float Dp = getResources().getDisplayMetrics().density;

		// The header row wraps the container, whose height is how far the header shows (0 = hidden).
		HeaderContainer = (LinearLayout) Inflater.inflate(R.layout.xlistview_header, null);
		HeaderContent = HeaderContainer.findViewById(R.id.xlistview_header_content);
		HeaderArrow = (ImageView) HeaderContainer.findViewById(R.id.xlistview_header_arrow);
		HeaderProgress = (ProgressBar) HeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		HeaderHint = (TextView) HeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		HeaderTime = (TextView) HeaderContainer.findViewById(R.id.xlistview_header_time);
		HeaderHeight = HeaderContent.getLayoutParams().height;
		LinearLayout HeaderRow = new LinearLayout(context);
		HeaderRow.addView(HeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(HeaderRow, null, false);

		// The footer's bottom margin is how far the list has been pulled up past its end.
		View FooterRow = Inflater.inflate(R.layout.xlistview_footer, null);
		FooterContent = FooterRow.findViewById(R.id.xlistview_footer_content);
		FooterProgress = (ProgressBar) FooterRow.findViewById(R.id.xlistview_footer_progressbar);
		FooterHint = (TextView) FooterRow.findViewById(R.id.xlistview_footer_hint_textview);
		FooterPullHeight = (int) (50 * Dp);
		FooterContent.setVisibility(View.GONE);
		addFooterView(FooterRow, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener Listener) {
		this.Listener = Listener;
	}

	public void setPullRefreshEnable(boolean Enable) {
		EnablePullRefresh = Enable;
		HeaderContent.setVisibility(Enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean Enable) {
		EnablePullLoad = Enable;
		if (Enable) {
			PullLoading = false;
			FooterContent.setVisibility(View.VISIBLE);
			SetFooterState(STATE_NORMAL);
			FooterContent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StartLoadMore();
				}
			});
		} else {
			FooterContent.setVisibility(View.GONE);
			FooterContent.setOnClickListener(null);
		}
	}

	/**
	 * Ends the refresh: the header slides back out of sight.
	 */
	public void stopRefresh() {
		if (PullRefreshing) {
			PullRefreshing = false;
			SetHeaderState(STATE_NORMAL);
			ResetHeaderHeight();
		}
	}

	/**
	 * Ends the loading of a page: the footer shows its hint again.
	 */
	public void stopLoadMore() {
		if (PullLoading) {
			PullLoading = false;
			SetFooterState(STATE_NORMAL);
		}
	}

	/**
	 * The text shown after "last refreshed" in the header.
	 */
	public void setRefreshTime(String Time) {
		HeaderTime.setText(Time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (LastY == -1) {
			LastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			LastY = ev.getRawY();
			PullingHeader = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float DeltaY = ev.getRawY() - LastY;
			LastY = ev.getRawY();
			if (EnablePullRefresh && getFirstVisiblePosition() == 0 && (GetHeaderVisibleHeight() > 0 || DeltaY > 0)) {
				// At the top: the header follows the finger instead of the list scrolling, and the
				// row under the finger is neither pressed nor clicked.
				if (!PullingHeader) {
					PullingHeader = true;
					MotionEvent Cancel = MotionEvent.obtain(ev);
					Cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(Cancel);
					Cancel.recycle();
				}
				SetHeaderVisibleHeight((int) (DeltaY / OFFSET_RADIO) + GetHeaderVisibleHeight());
				if (!PullRefreshing) {
					SetHeaderState(GetHeaderVisibleHeight() > HeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				setSelection(0);
				return true;
			} else if (EnablePullLoad && !PullLoading && getLastVisiblePosition() == getCount() - 1 && (GetFooterBottomMargin() > 0 || DeltaY < 0)) {
				// At the end: the footer is pulled up.
				SetFooterBottomMargin(GetFooterBottomMargin() - (int) (DeltaY / OFFSET_RADIO));
				SetFooterState(GetFooterBottomMargin() > FooterPullHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LastY = -1;
			if (GetHeaderVisibleHeight() > 0) {
				if (EnablePullRefresh && !PullRefreshing && GetHeaderVisibleHeight() > HeaderHeight) {
					PullRefreshing = true;
					SetHeaderState(STATE_LOADING);
					if (Listener != null) {
						Listener.onRefresh();
					}
				}
				ResetHeaderHeight();
			}
			if (GetFooterBottomMargin() > 0) {
				if (GetFooterBottomMargin() > FooterPullHeight) {
					StartLoadMore();
				}
				ResetFooterHeight();
			}
			if (PullingHeader) {
				PullingHeader = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling or drag that comes to rest at the end of the list asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			StartLoadMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void StartLoadMore() {
		if (!EnablePullLoad || PullLoading) {
			return;
		}
		PullLoading = true;
		SetFooterState(STATE_LOADING);
		if (Listener != null) {
			Listener.onLoadMore();
		}
	}

	private void SetHeaderState(int State) {
		if (State == HeaderState) {
			return;
		}
		if (State == STATE_LOADING) {
			HeaderArrow.clearAnimation();
			HeaderArrow.setVisibility(View.INVISIBLE);
			HeaderProgress.setVisibility(View.VISIBLE);
			HeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			HeaderArrow.setVisibility(View.VISIBLE);
			HeaderProgress.setVisibility(View.INVISIBLE);
			// The arrow turns over when letting go will refresh.
			HeaderArrow.animate().rotation(State == STATE_READY ? 180 : 0).setDuration(180).start();
			HeaderHint.setText(State == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
		HeaderState = State;
	}

	private void SetFooterState(int State) {
		if (State == STATE_LOADING) {
			FooterHint.setVisibility(View.INVISIBLE);
			FooterProgress.setVisibility(View.VISIBLE);
		} else {
			FooterProgress.setVisibility(View.INVISIBLE);
			FooterHint.setVisibility(View.VISIBLE);
			FooterHint.setText(State == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}
	}

	private int GetHeaderVisibleHeight() {
		return HeaderContainer.getLayoutParams().height;
	}

	private void SetHeaderVisibleHeight(int Height) {
		LinearLayout.LayoutParams Lp = (LinearLayout.LayoutParams) HeaderContainer.getLayoutParams();
		Lp.height = Math.max(Height, 0);
		HeaderContainer.setLayoutParams(Lp);
	}

	/**
	 * Slides the header to its full height while refreshing, else out of sight.
	 */
	private void ResetHeaderHeight() {
		int Height = GetHeaderVisibleHeight();
		int FinalHeight = PullRefreshing ? HeaderHeight : 0;
		if (Height == FinalHeight || (PullRefreshing && Height < HeaderHeight)) {
			return;
		}
		ValueAnimator Va = ValueAnimator.ofInt(Height, FinalHeight);
		Va.setDuration(300);
		Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				SetHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		Va.start();
	}

	private int GetFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) FooterContent.getLayoutParams()).bottomMargin;
	}

	private void SetFooterBottomMargin(int Margin) {
		LinearLayout.LayoutParams Lp = (LinearLayout.LayoutParams) FooterContent.getLayoutParams();
		Lp.bottomMargin = Math.max(Margin, 0);
		FooterContent.setLayoutParams(Lp);
	}

	private void ResetFooterHeight() {
		ValueAnimator Va = ValueAnimator.ofInt(GetFooterBottomMargin(), 0);
		Va.setDuration(300);
		Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				SetFooterBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		Va.start();
	}
}
