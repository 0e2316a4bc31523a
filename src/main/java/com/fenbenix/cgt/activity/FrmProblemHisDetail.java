/*
 * Read-only detail screen for one historical case. setLayout binds nine text fields and the title
 * bar, then doInit copies the fields of the CaseModel passed in the intent into them. It starts no
 * threads and handles no messages, so the other hooks are empty.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.view.TitleBar;

/**
 * 案卷历史详情页面。
 */
public class FrmProblemHisDetail extends BaseActivity {
	private EditText txtProblemType;
	private EditText txtLargeClass;
	private EditText txtSmallClass;
	private EditText txtModules;
	private EditText txtAddress;
	private EditText txtEventDesc;
	private EditText txtCaseId;
	private EditText txtStatus;//状态
	private EditText txtCheckedTime;
	
	/**这些单个页面的注释，参考BaseActivity介绍
	 * @see com.fenbenix.cgt.activity.BaseActivity#addEventListener()
	 */
	@Override
	protected void addEventListener() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}
	/**设置页面布局
	 * @see com.fenbenix.cgt.activity.BaseActivity#setLayout()
	 */
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problemhisdetail);
		txtProblemType=(EditText)findViewById(R.id.txtProblemType);
		txtLargeClass=(EditText)findViewById(R.id.txtLargeClass);
		txtSmallClass=(EditText)findViewById(R.id.txtSmallClass);
		txtModules=(EditText)findViewById(R.id.txtModules);
		txtAddress=(EditText)findViewById(R.id.txtAddress);
		txtEventDesc=(EditText)findViewById(R.id.txtEventDesc);
		txtCaseId=(EditText)findViewById(R.id.txtCaseId);
		txtStatus=(EditText)findViewById(R.id.txtStatus);
		txtCheckedTime=(EditText)findViewById(R.id.txtCheckedTime);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemhis);
		titlebar.setToHelpPanelId(R.id.layoutLsjlHelp);
		
	}

	@Override
	protected void doInit() {
		setDataFromProblemItem();
	}
	
	private void setDataFromProblemItem(){
		// The launching intent must carry a Serializable CaseModel under historyProblemItem.
		// setLayout must have bound the text fields before this runs, since every line below
		// writes into them.
		CaseModel problemItem=(CaseModel)getIntent().getExtras().getSerializable("historyProblemItem");
		txtProblemType.setText(problemItem.getCaseTypeName());
		txtLargeClass.setText(problemItem.getCaseLClassName());
		txtSmallClass.setText(problemItem.getCaseSClassName());
		txtModules.setText(problemItem.getCaseModuleName());
		txtEventDesc.setText(problemItem.getCaseSituation());
		txtAddress.setText(problemItem.getCaseAddress());
		txtCaseId.setText(problemItem.getCaseId());
		txtStatus.setText(problemItem.getCaseStatusName());
		// The checked-time field is filled from getLimitTime of the case.
		txtCheckedTime.setText(problemItem.getLimitTime());
	}
}
