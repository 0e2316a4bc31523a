/*
 * Answers the app's request interface from local data. Each list or summary method opens the
 * problem.xml asset through the application context and parses it anew with dom4j's SAXReader. It
 * then selects one section by XPath and copies each element's attributes into model objects inside
 * a ResponseResult. No state is kept between calls, so the methods may be called in any order.
 * Methods that would submit or change data never touch the asset: they return a fixed result, such
 * as success false, success true or an empty object.
 */
package com.fenbenix.cgt.request;

import android.util.Log;

import com.fenbenix.cgt.model.CaseAttach;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Every list method here ignores its paging and filter arguments and returns every matching
 * element, so pageNow and pageSize have no effect on what callers receive.
 */
public class RequestFormatIsLocal implements IRequestFormat {
	@Override
	public ResponseResult<String[]> inputDepart(String bgAdminId,
			String reporttype,String caseLClassId,String caseSClassId,String caseModuleId,String caseAddress,String caseSituation,String longitude,String latitude,
			String partNum, String gridNum) throws Exception {
		return null;
	}
	@Override
	public ResponseResult<String> getBarCode() throws Exception{
		return null;
	}
	@Override
	public ResponseResult<String> getCaseAudio(String caseId, String type) throws Exception{
		return null;
	}
	/**
	 * 密码修改
	 * @param adminId
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResponseResult<String> updatePassword(String adminId, String oldPassword, String newPassword)
			throws Exception {
		return null;
	}
	
	@Override
	public ResponseResult<String[]> inputTask(String bgAdminId, String caseTypeId,String caseLClassId,String caseSClassId,String caseModuleId,String caseAddress,String caseSituation,String longitude,String latitude, String gridNum, 
			String id, String dealTypeId, String streetId) throws Exception {
		return null;
	}
	@Override
	public ResponseResult<List<CaseModel>> getZxpcListList(String bgAdminId, int pageNow, int pageSize)
			throws Exception {
		return null;
	}
	/**
	 * Accepts any userId and ignores the password, so every call succeeds after a fixed delay.
	 */
	@Override
	public ResponseResult<UserModel> login(String userId, String password) {
		ResponseResult<UserModel> result = new ResponseResult<UserModel>();
		
		// Three one-second sleeps make the call take about three seconds, the same wait a remote
		// login would cause; an interrupt only cuts short the current sleep, the loop still runs
		// its remaining passes, and the thread's interrupt flag is cleared by the caught
		// exception.
		for (int i=0;i<3;i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		UserModel um = new UserModel();
		// The same userId fills both the user id and the bgAdminId, so later calls that take
		// bgAdminId receive the login name.
		um.setUserId(userId);
		um.setBgAdminId(userId);
		um.setUserName("管理员");
		
		result.setSuccess(true);
		result.setResultObj(um);
		
		return result;
	}
	@Override
	public ResponseResult<List<CaseModel>> getProblemCheckList(String userId, int pageNow, int pageSize) {
		// If reading or parsing fails, the two catch blocks only print the stack trace and this
		// result is returned without success, count or list having been set by this method.
		ResponseResult<List<CaseModel>> result = new ResponseResult<List<CaseModel>>();
		List<CaseModel> resultObj = new ArrayList<CaseModel>();
		try {

			SAXReader reader = new SAXReader();

			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			
			if (document!=null) {
				// Selects every problem element under any problemscheck element; dom4j's
				// attributeValue returns null for a missing attribute, so absent fields stay null
				// in the CaseModel rather than failing.
				List<? extends Node> caseNodes = document.selectNodes("//problemscheck/problem");
				for (Node node : caseNodes) {
					Element e = (Element) node;
					CaseModel cm = new CaseModel();
					cm.setCaseId(e.attributeValue("caseId"));//案件编号
					cm.setCaseTypeId(e.attributeValue("caseType"));
					cm.setCaseLClassId(e.attributeValue("caseLClass"));
					cm.setCaseSClassId(e.attributeValue("caseSClass"));
					cm.setCaseModuleId(e.attributeValue("caseModules"));
					cm.setCaseAddress(e.attributeValue("caseAddress"));
					cm.setCaseSituation(e.attributeValue("caseDescription"));
					resultObj.add(cm);
				}
				// allCount equals the number of elements found, because no paging is applied; for
				// example, four problem elements give a list of four and allCount 4.
				result.setAllCount(resultObj.size());
				result.setSuccess(true);
				result.setResultObj(resultObj);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	@Override
	public ResponseResult<List<CaseModel>> getProblemReCheckList(String userId, int pageNow, int pageSize) {
		ResponseResult<List<CaseModel>> result = new ResponseResult<List<CaseModel>>();
		List<CaseModel> resultObj = new ArrayList<CaseModel>();
		try {

			SAXReader reader = new SAXReader();

			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			if (document!=null) {
				// Reads the recheck section of the same asset, and maps four more attributes than
				// the check list: checkRequire, checkResult, checkedTime and updateTime.
				List<? extends Node> caseNodes = document.selectNodes("//problemsrecheck/problem");
				for (Node node : caseNodes) {
					Element e = (Element) node;
					CaseModel cm = new CaseModel();
					cm.setCaseId(e.attributeValue("caseId"));//案件编号
					cm.setCaseTypeId(e.attributeValue("caseType"));
					cm.setCaseLClassId(e.attributeValue("caseLClass"));
					cm.setCaseSClassId(e.attributeValue("caseSClass"));
					cm.setCaseModuleId(e.attributeValue("caseModules"));
					cm.setCaseAddress(e.attributeValue("caseAddress"));
					cm.setCaseSituation(e.attributeValue("caseDescription"));
					cm.setDispatchRequire(e.attributeValue("checkRequire"));
					cm.setDealResult(e.attributeValue("checkResult"));
					// The checked time becomes the end time and the update time becomes the start
					// time, so callers that show a time span read these two fields.
					cm.setEndTime(e.attributeValue("checkedTime"));
					cm.setStartTime(e.attributeValue("updateTime"));
					resultObj.add(cm);
				}
				result.setAllCount(resultObj.size());
				result.setSuccess(true);
				result.setResultObj(resultObj);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	@Override
	public ResponseResult<List<CaseModel>> getProblemHistoryList(String userId, String statusId, String caseTypeId, String caseLClassId, String caseSClassId, String caseModuleId,
			String uploadDate, String endDate, int pageNow, int pageSize, String qtype)  {
		ResponseResult<List<CaseModel>> result = new ResponseResult<List<CaseModel>>();
		List<CaseModel> resultObj = new ArrayList<CaseModel>();

		try {

			SAXReader reader = new SAXReader();

			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			if (document!=null) {
				// The status and type filters, the date range and qtype are not applied, so every
				// history problem is returned whatever the caller passes.
				List<? extends Node> caseNodes = document.selectNodes("//problemshistory/problem");
				for (Node node : caseNodes) {
					Element e = (Element) node;
					CaseModel cm = new CaseModel();
					cm.setCaseId(e.attributeValue("caseId"));//案件编号
					cm.setCaseStatusId(e.attributeValue("caseStatus"));//案件状态
					cm.setCaseTypeId(e.attributeValue("caseType"));//案件类型
					cm.setCaseLClassId(e.attributeValue("caseLClass"));//上报分类
					cm.setCaseSClassId(e.attributeValue("caseSClass"));//上报小类
					cm.setCaseModuleId(e.attributeValue("caseModules"));//上报模块
					cm.setCaseAddress(e.attributeValue("caseAddress"));
					cm.setCaseSituation(e.attributeValue("caseDescription"));
					// The leaveTime attribute fills the limit time.
					cm.setLimitTime(e.attributeValue("leaveTime"));
					resultObj.add(cm);
				}
				result.setAllCount(resultObj.size());
				result.setSuccess(true);
				result.setResultObj(resultObj);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	@Override
	public ResponseResult<List<MessageModel>> getMessageList(String bgAdminId, int pageNow, int pageSize)
			throws IOException {
		ResponseResult<List<MessageModel>> result = new ResponseResult<List<MessageModel>>();
		List<MessageModel> resultObj = new ArrayList<MessageModel>();
		// Unlike the case lists, this method turns any failure, including a missing asset or
		// malformed XML, into a new IOException; the original exception is not attached, so only
		// the warning log marks where it happened.
		try {

			SAXReader reader = new SAXReader();

			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			if (document!=null) {
				List<? extends Node> caseNodes = document.selectNodes("//messagelist/message");
				for (Node node : caseNodes) {
					Element e = (Element) node;
					MessageModel mm = new MessageModel();
					mm.setAuthor(e.attributeValue("author"));
					mm.setContent(e.attributeValue("content"));
					mm.setPublishTime(e.attributeValue("publishtime"));
					mm.setTitle(e.attributeValue("title"));
					
					resultObj.add(mm);
				}
				result.setAllCount(resultObj.size());
				result.setSuccess(true);
				result.setResultObj(resultObj);
			}
		} catch (Exception e) {
			Log.w("RequestFormatIsString.getMessageList", "xml文件解析出错!");
			throw new IOException("XML文件读取异常！");
		}
		
		return result;
	}
	@Override
	public ResponseResult<String[]> checkCase(String userId, String caseId, String caseTypeId, String caseLClassId,
                                              String caseSClassId, String caseModuleId, String caseStatusId, String caseAddress,
                                              String caseSituation, String caseLongitude, String caseLatitude, String gridNum) {
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		result.setSuccess(false);
		return result;
	}
	@Override
	public ResponseResult<String[]> inputNewCase(String userId, String caseTypeId, String caseLClassId,
                                                 String caseSClassId, String caseModuleId, String caseAddress, String caseSituation, String longitude,
                                                 String latitude, String partNum, String gridNum, String deptId, String type) {
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		result.setSuccess(false);
		return result;
	}
	@Override
	public ResponseResult<String[]> startDataSync(DownLoadingProgress progress) {
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		String[] responseStr=null;
		
		// Fifty callbacks report progress 2, 4, and so on up to 100, each with the same sync
		// status; no data is read, the returned array stays null, and a null progress listener
		// would throw on the first call.
		for (int i=0;i<50;i++) {
			progress.onProgressUpdate(((i+1)*2), HandlerStatus.SYNC_CASESTATUSXML);
		}

		result.setResultObj(responseStr);
		return result;
	}
	@Override
	public ResponseResult<List<MessageModel>> getMessageCountAndTop(String bgAdminId) throws IOException {
		ResponseResult<List<MessageModel>> result = new ResponseResult<List<MessageModel>>();
		
		try {
			SAXReader reader = new SAXReader();
			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			
			if (document!=null) {
				// The messages are the same ones getMessageList returns; here only the first two
				// are kept for display.
				List<? extends Node> messageNodes = document.selectNodes("//messagelist/message");
				if (messageNodes!=null) {
					List<MessageModel> resultList = new ArrayList<MessageModel>();
					for (Node node : messageNodes) {
						// The break caps the list at two while allCount below still counts every
						// message; for example, five messages give a list of two and allCount 5.
						if (resultList.size()>=2) {
							break;
						}
						Element e = (Element) node;
						MessageModel mm = new MessageModel();
						mm.setAuthor(e.attributeValue("author"));
						mm.setContent(e.attributeValue("content"));
						mm.setPublishTime(e.attributeValue("publishtime"));
						mm.setTitle(e.attributeValue("title"));
						
						resultList.add(mm);
					}
					result.setAllCount(messageNodes.size());
					result.setSuccess(true);
					result.setResultObj(resultList);
				}
			}
		} catch (Exception e) {
			Log.w("RequestFormatIsString.getMessageCountAndTop", "xml文件解析出错!");
			throw new IOException("XML文件读取异常！");
		}
		
		
		return result;
	}
	@Override
	public ResponseResult<List<CaseModel>> getTaskCountAndTop(String userId) {
		// Exceptions here are caught and logged, not rethrown, so on failure the caller gets this
		// result with nothing set by this method.
		ResponseResult<List<CaseModel>> result = new ResponseResult<List<CaseModel>>();
		
		try {
			List<CaseModel> resultList = new ArrayList<CaseModel>();
			// allCount accumulates across both sections so the total covers checks and rechecks
			// together.
			int allCount = 0;
			
			SAXReader reader = new SAXReader();
			Document document = reader.read(ApplicationMain.getInstance().getApplicationContext().getAssets().open("problem.xml"));
			if (document!=null) {
				List<? extends Node> checkList = document.selectNodes("//problemscheck/problem");
				if (checkList!=null) {
					allCount +=checkList.size();
					for (Node node:checkList) {
						// resultList is shared by both loops, so check problems fill the two slots
						// first and rechecks are added only if fewer than two check problems
						// exist.
						if (resultList.size()>=2) {
							break;
						}
						Element e = (Element) node;
						CaseModel cm = new CaseModel();
						cm.setCaseId(e.attributeValue("caseId"));//案件编号
						cm.setCaseTypeId(e.attributeValue("caseType"));
						cm.setCaseLClassId(e.attributeValue("caseLClass"));
						cm.setCaseSClassId(e.attributeValue("caseSClass"));
						cm.setCaseModuleId(e.attributeValue("caseModules"));
						cm.setCaseAddress(e.attributeValue("caseAddress"));
						cm.setCaseSituation(e.attributeValue("caseDescription"));
						resultList.add(cm);
					}
				}
				
				List<? extends Node> recheckList = document.selectNodes("//problemsrecheck/problem");
				if (recheckList!=null) {
					allCount +=recheckList.size();
					for (Node node:recheckList) {
						// With one check problem and three rechecks, the list holds that check and
						// the first recheck, and allCount is 4.
						if (resultList.size()>=2) {
							break;
						}
						Element e = (Element) node;
						CaseModel cm = new CaseModel();
						cm.setCaseId(e.attributeValue("caseId"));//案件编号
						cm.setCaseTypeId(e.attributeValue("caseType"));
						cm.setCaseLClassId(e.attributeValue("caseLClass"));
						cm.setCaseSClassId(e.attributeValue("caseSClass"));
						cm.setCaseModuleId(e.attributeValue("caseModules"));
						cm.setCaseAddress(e.attributeValue("caseAddress"));
						cm.setCaseSituation(e.attributeValue("caseDescription"));
						cm.setDispatchRequire(e.attributeValue("checkRequire"));
						cm.setDealResult(e.attributeValue("checkResult"));
						cm.setEndTime(e.attributeValue("checkedTime"));
						cm.setStartTime(e.attributeValue("updateTime"));
						resultList.add(cm);
					}
				}
				
				// Success is set only after both sections are read; a document with neither
				// section still succeeds with an empty list and allCount 0.
				result.setAllCount(allCount);
				result.setSuccess(true);
				result.setResultObj(resultList);
			}
		} catch (Exception e) {
			Log.w("RequestFormatIsString.getTaskCountAndTop", "我的任务获取出错!");
		}
		return result;
	}
	@Override
	public boolean SubmitBytes(int caseId, String url, String fileName, byte[] bytes) {
		return false;
	}
	@Override
	public boolean reportGpsPosition(String phoneNumber, String longitude,
			String latitude, String userId, int isInPost) {
		return false;
	}
	@Override
	public ResponseResult<String> logout(String bgAdminId) {
		ResponseResult<String> result = new ResponseResult<String>();
		// Logout always reports success and sends nothing.
		result.setSuccess(true);
		return result;
	}
	@Override
	public ResponseResult<List<CaseAttach>> getCaseAttach(String caseId, String type) {
		ResponseResult<List<CaseAttach>> result = new ResponseResult<List<CaseAttach>>();
		
		return result;
	}
	@Override
	public ResponseResult<Map<String, Integer>> getTodayFinish(String bgAdminId) throws IOException {
		// The map is returned empty, so callers looking up a finished count by key get no entry.
		ResponseResult<Map<String, Integer>> result = new ResponseResult<Map<String, Integer>>();
		Map<String, Integer> resultObj = new HashMap<String, Integer>();
		
		result.setResultObj(resultObj);
		return result;
	}
	@Override
	public void updateMessageReadState(String messageId) {
		
	}

	@Override
	public ResponseResult<CgtConfig> checkAndGetNewConfig(
			int nowConfigVersion) throws IOException {
		ResponseResult<CgtConfig> result = new ResponseResult<CgtConfig>();
		
		// Reporting no new config tells the caller to keep its current one, whatever
		// nowConfigVersion is passed.
		result.setSuccess(false);
		
		return result;
	}
	@Override
	public ResponseResult<String[]> checkAndGetNewPackage(int versionCode) {
		ResponseResult<String[]> result = new ResponseResult<String[]>();

		// Success false is returned for every versionCode, so no package update is offered.
		result.setSuccess(false);
		
		return result;
	}
	@Override
	public ResponseResult<String[]> reCheckCase(String caseId, String userId,
			String caseStatusId, String caseSituation, String jbpmid) {
		ResponseResult<String[]> result = new ResponseResult<String[]>();

		// Rechecking always fails here, so callers should expect their failure path after
		// submitting a recheck.
		result.setSuccess(false);
		return result;
	}
}
