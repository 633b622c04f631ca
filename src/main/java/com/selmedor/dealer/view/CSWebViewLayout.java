package com.selmedor.dealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.selmedor.dealer.R;

public class CSWebViewLayout extends RelativeLayout implements View.OnClickListener {

	WebView mWebView;
	OnSizeChangedListener mSizeChangedListener = null;
	private boolean isVisibleKeyboard = false;

	public CSWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				/*
				 * 웹뷰에 view를 추가하는 리니어레이아웃 
				 * -> 키보드가 올라왔을때 줄어든 높이를 구하기위해 
				 * 부모의 부모의 부모가 되는 레이아웃을 가져옴
				 */
				ViewGroup rootView = (ViewGroup) getParent().getParent().getParent();

				/*
				 * 루트뷰 높이 - 자식뷰들의 높이(키보드가 나오면 차지하는 영역만큼 루트뷰의 높이가 줄어드므로)
				 * 업데이트 된 루트뷰의 높이에서 모든 자식들의 높이를 빼면 키보드가 올라왔을때 차지하는 영역 높이를 구할수 있다.
				 */
				int diffHeight = getRootView().getHeight();
				// The gap measured is the root view's height minus the summed heights of the
				// grandparent's parent's children.
				for (int idx = 0; idx < rootView.getChildCount(); idx++) {
					View childView = rootView.getChildAt(idx);
					diffHeight -= childView.getHeight();
				}

				// 키보드가 보이면 diffHeight가 100dp보다 커진다.
				if (diffHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())) {
					// Fires onScaleDown only on the hidden-to-visible transition; global layout
					// runs often, so without the flag the listener would be called on every pass
					// while the keyboard stays up.
					if (mSizeChangedListener != null && !isVisibleKeyboard) {
						mSizeChangedListener.onScaleDown();
						isVisibleKeyboard = true;
					}
				} else {
					// With no listener set, the flag never changes, so a listener attached while
					// the keyboard is up gets onScaleDown on the next layout.
					if (mSizeChangedListener != null && isVisibleKeyboard) {
						mSizeChangedListener.onScaleUp();
						isVisibleKeyboard = false;
					}
				}
			}
		});
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Assumes the inflated children contain WV_webview; otherwise mWebView stays null.
		mWebView = findViewById(R.id.WV_webview);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
		mSizeChangedListener = sizeChangedListener;
	}

	@Override
	public void onClick(View v) {

	}

	public interface OnSizeChangedListener {
		public void onScaleUp();
		public void onScaleDown();
	}

}
