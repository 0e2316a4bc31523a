/*
 * Shows the help screen with its own help button hidden. When the launching intent carries a
 * toPanel extra, focus moves to that panel.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.view.TitleBar;

public class FrmHelp extends BaseActivity {

	@Override
	protected void addEventListener() {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.help);
		TitleBar tb=(TitleBar)findViewById(R.id.titlebar);
		tb.setHelpBtnVisible(false);
		tb.setTitleText(R.string.module_help);
		// toPanel is read through toString and then parsed, so either an Integer or a numeric
		// String view id works. It must name a view in this layout, because findViewById returns
		// null otherwise.
		if (getIntent().getExtras() != null) {
			Object toPanel = getIntent().getExtras().get("toPanel");
			if (toPanel != null) {
				int toPanelId = Integer.parseInt(toPanel.toString());
				View v = this.findViewById(toPanelId);
				v.requestFocus(0);
			}
		}
	}

}
