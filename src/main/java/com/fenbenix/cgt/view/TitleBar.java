/*
 * Title bar view that inflates its own layout once XML inflation finishes, and exposes setters for
 * the title text and for the visibility of the back and help buttons. The back button hands a
 * synthetic back key press to the hosting Activity. The help button opens FrmHelp, optionally
 * naming a panel to show.
 */
package com.fenbenix.cgt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.activity.FrmHelp;
import com.fenbenix.cgt.util.ApplicationMain;

public class TitleBar extends LinearLayout {

	private View titlebar_btn_back;
	private View titlebar_btn_help;

	private TextView titlebar_txtTitle;

	/**
	 * Null until setToHelpPanelId is called, and only then is the toPanel extra sent.
	 */
	private Integer toHelpPanelId;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child views exist only after createView has run, so a setter called before inflation
	 * does nothing.
	 */
	public void setBackBtnVisible(boolean isVisible) {
		if (titlebar_btn_back != null) {
			titlebar_btn_back
					.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setHelpBtnVisible(boolean isVisible) {
		if (titlebar_btn_help != null) {
			titlebar_btn_help
					.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setToHelpPanelId(int toHelpPanelId) {
		this.toHelpPanelId = toHelpPanelId;
	}

	public void setTitleText(CharSequence text) {
		if (titlebar_txtTitle != null)
			titlebar_txtTitle.setText(text);
	}

	public void setTitleText(int resid) {
		if (titlebar_txtTitle != null)
			titlebar_txtTitle.setText(resid);
	}

	@Override
	protected void onFinishInflate() {
		// The children are built before the superclass finishes its own inflation handling.
		createView();
		super.onFinishInflate();
	}

	private void createView() {
		// If the application instance or the inflated view is missing, the fields stay null and
		// every setter does nothing.
		if (ApplicationMain.getInstance() != null) {
			View view = ApplicationMain.getInstance().inflateView(
					R.layout.titlebar, this);
			if (view != null) {
				titlebar_btn_back = view.findViewById(R.id.titlebar_btn_back);
				titlebar_btn_help = view.findViewById(R.id.titlebar_btn_help);
				titlebar_txtTitle = (TextView) view
						.findViewById(R.id.titlebar_txtTitle);

				titlebar_btn_back.setOnClickListener(linstener);
				titlebar_btn_help.setOnClickListener(linstener);
			}
		}
	}

	private OnClickListener linstener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == titlebar_btn_back) {
				// Assumes the view's context is an Activity. The activity finishes only when its
				// onKeyDown returns true for the simulated back press.
				Activity activity = (Activity) getContext();
				if (activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
					activity.finish();
			} else if (v == titlebar_btn_help) {
				Intent intent = new Intent(getContext(), FrmHelp.class);
				if (toHelpPanelId != null) {
					intent.putExtra("toPanel", toHelpPanelId.intValue());
				}
				getContext().startActivity(intent);
			}
		}
	};
}
