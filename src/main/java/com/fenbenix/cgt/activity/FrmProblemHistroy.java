/*
 * Builds a case-history search form with cascading type, large-class and small-class spinners,
 * plus status, module and report spinners and start and end date fields. The Query button starts a
 * BaseThread that copies the form into a fresh CaseModel through checkFieldValue and requests the
 * first page from the server. handleMessage then opens FrmProblemHisList, passing the results, the
 * total count and that CaseModel, which the list screen reuses as the filter for later pages. An
 * empty result, a request error and invalid date input are each reported with a message instead.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.cgt.view.TitleBar;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 历史记录查询
 */
public class FrmProblemHistroy extends BaseActivity {

	private Spinner spinProblemType;
	private Spinner spinLargeClass;
	private Spinner spinSmallClass;
	private Spinner spinStatus;
	private Spinner spinModules;
	private Spinner spinReports;

	private EditText txtUpdateTime;// 上报时间
	private EditText txtEndTime;// 截止时间

	private Button btnQuery;
	private Button btnQueryReset;

	private BaseThread thread;

	/**
	 * Kept as fields so they can be cleared and refilled when the parent spinner's selection
	 * changes.
	 */
	private ArrayAdapter<DictTypeModel> adapterLClass;
	private ArrayAdapter<DictTypeModel> adapterSClass;

	/**
	 * Replaced on every query and passed to the list screen as the filter criteria.
	 */
	private CaseModel caseModel;

	/**
	 * Never changed in this class, so every query here asks for page 1.
	 */
	private int nowPage = 0;

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// A type change refills the large classes, and a large-class change refills the small
			// classes.
			if (arg0 == spinProblemType) {
				changeLClassType(arg2);
			} else if (arg0 == spinLargeClass) {
				changeSClassType(arg2);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	@Override
	protected void addEventListener() {
		btnQuery.setOnClickListener(onClickListener);
		btnQueryReset.setOnClickListener(onClickListener);
		spinProblemType.setOnItemSelectedListener(onItemSelectedListener);
		spinLargeClass.setOnItemSelectedListener(onItemSelectedListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (arg0 == btnQuery) {
				startQuery();
			}
			if (arg0 == btnQueryReset) {
				resetQueryParameters();
			}

		}

	};

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_GETPROBLEMHISTORY) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				@SuppressWarnings("unchecked")
				ResponseResult<List<CaseModel>> resultList = (ResponseResult<List<CaseModel>>) msg.obj;
				// Copied into an ArrayList so the result can travel in the intent as a
				// Serializable extra, which the list screen reads with getSerializable.
				ArrayList<CaseModel> listItem = new ArrayList<CaseModel>();
				listItem.addAll(resultList.getResultObj());
				Intent intent = new Intent(this, FrmProblemHisList.class);
				intent.putExtra("listItem", listItem);
				intent.putExtra("totalCount", resultList.getAllCount());
				intent.putExtra("caseModel", caseModel);
				startActivity(intent);
			} else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
				Msg.showInfo(this, "未查询到任何项");
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "查询出错！");
			} else if (msg.arg1 == HandlerStatus.HANDLE_FORMATERROR) {
				String errorString = (String) msg.obj;
				Msg.showInfo(this, errorString);
			}
			closeProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface arg0) {
		if (thread != null)
			thread.interrupt();
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problemhis);

		spinProblemType = (Spinner) findViewById(R.id.spinProblemType);
		spinLargeClass = (Spinner) findViewById(R.id.spinLargeClass);
		spinSmallClass = (Spinner) findViewById(R.id.spinSmallClass);// 小类
		spinStatus = (Spinner) findViewById(R.id.spinStatus);
		spinModules = (Spinner) findViewById(R.id.spinModules);
		spinReports = (Spinner) findViewById(R.id.spinReports);
		btnQuery = (Button) findViewById(R.id.btnQuery);
		btnQueryReset = (Button) findViewById(R.id.btnQueryReset);
		txtUpdateTime = (EditText) findViewById(R.id.txtUpdateTime);
		txtEndTime = (EditText) findViewById(R.id.txtEndTime);

		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemhis);
		titlebar.setToHelpPanelId(R.id.layoutLsjlHelp);

		// Position 0 of the report spinner acts as "no choice"; checkFieldValue turns any later
		// position into qtype = position − 1.
		ArrayAdapter<CharSequence> adapterReport = ActivityTools.getInstance()
				.getSpinAdapter(R.array.spin_report_arr, this);
		spinReports.setAdapter(adapterReport);

		ArrayAdapter<DictTypeModel> adapterCaseType = ActivityTools
				.getInstance()
				.getSpinAdapter(R.string.spinner_type,
						CaseTypeConfigDB.getInstance().getTypeList(), this);
		spinProblemType.setAdapter(adapterCaseType);

		ArrayAdapter<DictTypeModel> adapterModules = ActivityTools
				.getInstance()
				.getSpinAdapter(
						R.string.spinner_modules,
						CaseModuleConfigDB.getInstance()
								.getModuleList(), this);
		spinModules.setAdapter(adapterModules);

		ArrayAdapter<DictTypeModel> adapterStatus = ActivityTools
				.getInstance()
				.getSpinAdapter(
						"请选择事件状态",
						CaseStatusConfigDB.getInstance()
								.getStatusList(), this);
		spinStatus.setAdapter(adapterStatus);

		// Both class adapters start without data rows and are filled later by changeLClassType and
		// changeSClassType.
		adapterLClass = ActivityTools.getInstance().getSpinAdapter(
				R.string.spinner_LClass, null, this);
		spinLargeClass.setAdapter(adapterLClass);

		adapterSClass = ActivityTools.getInstance().getSpinAdapter(
				R.string.spinner_SClass, null, this);
		spinSmallClass.setAdapter(adapterSClass);

	}

	@Override
	protected void doInit() {

	}

	/**
	 * Rebuilds the large-class list for the chosen type: a placeholder with an empty id always
	 * sits at index 0, and child classes follow it.
	 */
	private void changeLClassType(int typeSelectedIndex) {
		DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
				.getItemAtPosition(typeSelectedIndex);
		adapterLClass.clear();

		adapterLClass.add(new DictTypeModel("", getResources().getString(
				R.string.spinner_LClass), ""));
		int selectedIndex = 0;
		// Index 0 of the type spinner is its prompt, so no children are loaded and only the
		// placeholder remains.
		if (typeSelectedIndex > 0) {
			for (DictTypeModel child : CaseTypeConfigDB.getInstance()
					.getLClassList(selectTypeItem.getId())) {
				adapterLClass.add(child);
			}
		}
		// Moves the selection back to the placeholder, since the previously selected class may no
		// longer exist.
		spinLargeClass.setSelection(selectedIndex, false);
	}

	/**
	 * Small classes depend on both the current type and the chosen large class, so both ids are
	 * passed to the lookup.
	 */
	private void changeSClassType(int lclassSelectedIndex) {

		DictTypeModel selectTypeItem = (DictTypeModel) spinProblemType
				.getSelectedItem();
		DictTypeModel selectLClassItem = (DictTypeModel) spinLargeClass
				.getItemAtPosition(lclassSelectedIndex);
		adapterSClass.clear();
		adapterSClass.add(new DictTypeModel("", getResources().getString(
				R.string.spinner_SClass), ""));
		int selectedIndex = 0;
		if (lclassSelectedIndex > 0) {
			for (DictTypeModel child : CaseTypeConfigDB.getInstance()
					.getSClassList(selectTypeItem.getId(),
							selectLClassItem.getId())) {
				adapterSClass.add(child);
			}
		}
		spinSmallClass.setSelection(selectedIndex, true);
	}

	/**
	 * 检查所有输入的字段的合法性
	 */
	private boolean checkFieldValue(CaseModel caseModel, StringBuilder errorBuilder) {
		
		if(spinStatus.getSelectedItemPosition() > 0){
			DictTypeModel selectedStatus = (DictTypeModel)spinStatus.getSelectedItem();
			caseModel.setCaseStatusId(selectedStatus.getId());
		}
		
		if (spinProblemType.getSelectedItemPosition() > 0) {
			DictTypeModel selectedCaseType = (DictTypeModel) spinProblemType
					.getSelectedItem();
			caseModel.setCaseTypeId(selectedCaseType.getId());
		}
		if (spinLargeClass.getSelectedItemPosition() > 0) {
			DictTypeModel selectedLClass = (DictTypeModel) spinLargeClass
					.getSelectedItem();
			caseModel.setCaseLClassId(selectedLClass.getId());
			// The small class is read only when a large class is chosen, so a leftover small-class
			// selection is ignored otherwise.
			if (spinSmallClass.getSelectedItemPosition() > 0) {
				DictTypeModel selectedSClass = (DictTypeModel) spinSmallClass
						.getSelectedItem();
				caseModel.setCaseSClassId(selectedSClass.getId());
			}
		}
		if (spinModules.getSelectedItemPosition() > 0) {
			DictTypeModel selectedCaseModule = (DictTypeModel) spinModules.getSelectedItem();
			caseModel.setCaseModuleId(selectedCaseModule.getId());
		}
		if (spinReports.getSelectedItemPosition() > 0) {
			// E.g. report position 2 gives qtype "1"; position 0 leaves qtype unset.
			caseModel.setQtype("" + (spinReports.getSelectedItemPosition() - 1));
		}
		// The start date is sent with " 00:00:00" appended so that the range begins at the start
		// of that day.
		if (!StringUtils.isNullOrEmpty(txtUpdateTime.getText().toString())) {
			String uploadDateStr = txtUpdateTime.getText().toString()
					+ " 00:00:00";
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over.
				dateFormat.setLenient(false);
				String inputStr = txtUpdateTime.getText().toString();
				ParsePosition pos = new ParsePosition(0);
				// parse(String, ParsePosition) returns null instead of throwing, and it may stop
				// before the end of the text; both cases are turned into a ParseException to reach
				// the error branch.
				if (dateFormat.parse(inputStr, pos) == null
						|| pos.getIndex() != inputStr.length()) {
					throw new ParseException(inputStr, pos.getIndex());
				}
				caseModel.setStartTime(uploadDateStr);
			} catch (ParseException e) {
				errorBuilder.append("起始上报时间格式应为yyyy-MM-dd！\n");
			}
		}
		if(!StringUtils.isNullOrEmpty(txtEndTime.getText().toString())){
        	// The end date gets " 23:59:59" so that the whole final day is included.
        	String endDateStr = txtEndTime.getText().toString()+" 23:59:59";
        	try{
        		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        		dateFormat.setLenient(false);
        		String inputStr = txtEndTime.getText().toString();
        		ParsePosition pos = new ParsePosition(0);
        		if (dateFormat.parse(inputStr, pos) == null
        				|| pos.getIndex() != inputStr.length()) {
        			throw new ParseException(inputStr, pos.getIndex());
        		}
        		caseModel.setEndTime(endDateStr);
        	}catch(ParseException e){
        		errorBuilder.append("截止上报时间格式应为yyyy-MM-dd！\n");
        	}
        }
		return errorBuilder.length() > 0 ? false : true;
	}

	/**
	 * 清空查询条件
	 */
	protected void resetQueryParameters() {
		// Only the selections and texts are cleared; criteria are rebuilt from the form on the
		// next query anyway.
		spinProblemType.setSelection(0);
		spinLargeClass.setSelection(0);
		spinSmallClass.setSelection(0);
		spinStatus.setSelection(0);
		spinModules.setSelection(0);
		spinReports.setSelection(0);
		
		txtUpdateTime.setText("");
		txtEndTime.setText("");
	}

	protected void startQuery() {
		thread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = thread.obtainMessage();
				msg.what = HandlerStatus.REQUEST_GETPROBLEMHISTORY;
				StringBuilder errorBuilder = new StringBuilder();
				// A fresh model for each query keeps criteria from an earlier search out of this
				// one.
				caseModel = new CaseModel();
				
				if (checkFieldValue(caseModel, errorBuilder)) {
					try {
					    String statusId = caseModel.getCaseStatusId();
					    
						String caseTypeId = caseModel.getCaseTypeId();
						String caseLClassId = caseModel.getCaseLClassId();
						String caseSClassId= caseModel.getCaseSClassId();
						String caseModuleId = caseModel.getCaseModuleId();
						String uploadDate = caseModel.getStartTime();
						String endDate = caseModel.getEndTime();
						String qtype = caseModel.getQtype();
						ResponseResult<List<CaseModel>> listItem = Request
								.getRequest()
								.getProblemHistoryList(
										ApplicationMain.getInstance().getUserModel().getBgAdminId(),
										statusId, 
										caseTypeId,
										caseLClassId, caseSClassId, caseModuleId,
										uploadDate, endDate, nowPage + 1,
										ApplicationMain.getInstance().getCgtConfig().getPageSize(),
										qtype);
						if (listItem.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
							msg.obj = listItem;
						} else {
							msg.arg1 = HandlerStatus.HANDLE_FAIL;
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					}
				} else {
					// Validation failed, so no request is sent and the error text goes to
					// handleMessage for display.
					msg.arg1 = HandlerStatus.HANDLE_FORMATERROR;
					msg.obj = errorBuilder.toString();
				}
				thread.sendMessage(msg);
			}
		};
		showProgress("历史记录查询中。。。", "历史记录");
		thread.start();
	}
}
