/*
 * Implements the request interface for a server that answers in XML. Each public method packs its
 * arguments into a URL-encoded form body with formatReqParam and posts it through RequestPage to a
 * path under the configured request URL. It then parses the XML reply with ResponseXmlItem and
 * dom4j XPath into a ResponseResult or a boolean. The class has no fields; the only shared state
 * is the application-wide CgtConfig read through ApplicationMain for the base URL and upload
 * encoding, so that config must be available before any call. Methods that check for an empty
 * reply mark hadError, while a reply whose flag is not true gives success false.
 */
package com.fenbenix.cgt.request;

import com.fenbenix.cgt.model.CaseAttach;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.ApplicationMain;
import android.util.Base64;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.HttpRequestTools;
import com.fenbenix.cgt.util.ResponseXmlItem;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * @Description 	实现基于XML格式数据的数据获取
 */
public class RequestFormatIsXml implements IRequestFormat {
	/**
	 * @param node 根节点
	 * @return 返回节点的文本 为空返回空字符串
	 */
	private String getNodeText(Node node) {
		// Lets callers read optional child elements in one call: a missing node, which
		// selectSingleNode returns as null, becomes an empty string instead of a failure.
		String result = "";
		if (node != null) {
			result = node.getText();
		}
		return result;
	}

	/**
	 * 格式化请求参数, 使用配置的上传编码进行编码
	 * @param paramNames 参数名称
	 * @param paramValues 参数对应的值
	 * @return 返回一个格式化后的请求参数,即:name1=value1&name2=value2...的格式
	 */
	private String formatReqParam(String[] paramNames, String... paramValues) {
		// Builds the body by pairing paramNames[i] with paramValues[i], so both arrays must have
		// the same length and order; extra values past the names are ignored and too few values
		// fail on indexing. For names {"a","b"}, values "x y" and null, with UTF-8 as the upload
		// encoding, the result is a=x+y&b=.
		StringBuilder sb = new StringBuilder();
		// The encoding is read from the shared config on every call, so replacing that config
		// changes how later bodies are encoded.
		String encodingType = ApplicationMain.getInstance().getCgtConfig().getUploadEncoding();
		// A null varargs array yields an empty body rather than an error.
		if (paramValues != null) {
			for (int i = 0, count = paramNames.length; i < count; i++) {
				// The separator goes before every pair but the first, so the body never starts or
				// ends with &.
				if (sb.length() != 0) {
					sb.append("&");
				}
				sb.append(paramNames[i]);
				sb.append("=");
				// A null or empty value still emits name= with nothing after it, so the server
				// receives the key with an empty value.
				if (paramValues[i] != null && paramValues[i].length() > 0) {
					try {
						sb.append(URLEncoder.encode(paramValues[i], encodingType));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 请求页面
	 * @param uri 请求的url
	 * @param postString 请求的参数
	 * @return 返回请求到的值
	 * @throws IOException
	 */
	private String RequestPage(String uri, String postString) throws IOException {
		// Plain requests pass no progress callback and a handler status of 0.
		return RequestPage(uri, postString, null, 0);
	}

	/**
	 * 请求页面
	 * @param uri 请求的url
	 * @param postString 请求的参数
	 * @param downLoadingProgress 进度回调
	 * @return 返回请求到的值
	 * @throws IOException
	 */
	private String RequestPage(String uri, String postString, DownLoadingProgress downLoadingProgress, int handlerStatus) throws IOException {
		// The relative uri is appended to the configured base URL with no separator inserted, so
		// the base URL has to carry any slash the paths need.
		String url = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + uri;
		// The reply is trimmed and every CR and LF is deleted before parsing, e.g.
		// "<a>\r\n<b/>\n</a>" becomes "<a><b/></a>". Line breaks inside text values such as
		// descriptions are removed too.
		String reResult = HttpRequestTools.postReturnString(url, postString, downLoadingProgress, handlerStatus).trim().replaceAll("(\r\n|\r|\n)", "");
		return reResult;
	}

	/**
	 * 发送字节数据
	 * @param i 上传类型
	 * @param url 提交地址
	 * @param fileName 提交的文件名 需要包含后缀名 例：fileName.jpeg
	 * @param byteArray 需要提交的数据
	 * @return 返回服务器处理结果
	 */
	@Override
	public boolean SubmitBytes(int i, String url, String fileName, byte[] byteArray) throws IOException {
		boolean result = false;//当服务器接收并处理成功返回true,否则返回false
		// The url is posted as given rather than joined to the configured request URL as
		// RequestPage does, and the reply gets the same trim and newline removal.
		String reResult = HttpRequestTools.postBytesReturnString(url, fileName, byteArray, null, 0).trim().replaceAll("(\r\n|\r|\n)", "");
		ResponseXmlItem resultItem = new ResponseXmlItem(reResult);
		// Success needs an imageup/issuc element whose trimmed text parses as true.
		// Boolean.parseBoolean ignores case, so TRUE also counts; a missing node, empty text or
		// any other word gives false.
		Element isSuccessNode = (Element) resultItem.selectSingleNode("//imageup/issuc");
		if (isSuccessNode != null && !StringUtils.isNullOrEmpty(isSuccessNode.getTextTrim()) && Boolean.parseBoolean(isSuccessNode.getTextTrim())) {
			result = true;
		}
		return result;
	}

	/**
	 * 用户登录,获取真实的姓名
	 *
	 * @param userId 用户账号
	 * @param password 用户密码
	 * @return 返回用制实体
	 * @throws IOException
	 */
	@Override
	public ResponseResult<UserModel> login(String userId, String password) throws IOException {
		ResponseResult<UserModel> responseResult = new ResponseResult<UserModel>();
		// Sends the account, the password and the fixed user type CG.
		String param = this.formatReqParam(new String[] { "bgadminid", "password", "userType" }, userId, password, "CG");
		String loginResultXml = this.RequestPage("PwasAdmin/PwasAdmin-pdalogin.action", param);
		// An empty reply is treated as a transport problem and sets hadError. A reply whose login
		// flag is not true is a rejected login and sets success false.
		if (!StringUtils.isNullOrEmpty(loginResultXml)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(loginResultXml);
			Element loginNode = (Element) resultItem.selectSingleNode("//loginInfo/login");
			// The flag is compared to true after trimming and lowercasing, so True or TRUE also
			// pass.
			if (loginNode != null && !StringUtils.isNullOrEmpty(loginNode.getTextTrim()) && "true".equals(loginNode.getTextTrim().toLowerCase())) {
				UserModel user = new UserModel();
				//简单的用户信息
				user.setUserId(userId);
				user.setUserName(resultItem.selectSingleNode("//loginInfo/adminname").getText());
				user.setBgAdminId(resultItem.selectSingleNode("//loginInfo/bgadminid").getText());
				user.setBgCode(resultItem.selectSingleNode("//loginInfo/bgcode").getText());
				user.setQrcodePath(resultItem.selectSingleNode("//loginInfo/qrcodePath").getText());
				responseResult.setResultObj(user);
				responseResult.setSuccess(true);
			} else {
				responseResult.setSuccess(false);
			}
		} else {
			responseResult.setHadError(true);
		}
		return responseResult;
	}

	/**
	 * 获取问题复核列表
	 *
	 * @param bgAdminId 登录用户的id
	 * @param pageNow 当前页数
	 * @param pageSize 每页大小,当pageSize为0时或小于0时,pageNow字段无效
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<CaseModel>> getProblemCheckList(String bgAdminId, int pageNow, int pageSize) throws IOException {
		ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
		List<CaseModel> caseList = new ArrayList<CaseModel>();
		// Paging values go out as decimal strings. getTaskCountAndTop calls this with page 1 and
		// size 0 to obtain only the total.
		String postString = this.formatReqParam(new String[] { "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId, Integer.toString(pageNow), Integer.toString(pageSize));
		String resultXml = this.RequestPage("pwasCase/Case-confirmList.action", postString);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// The XPath matches the first caseCheckList element that carries a count attribute. If
		// there is none, or the count is empty, the call reports success false.
		Element rootNode = (Element) resultItem.selectSingleNode("//caseCheckList[@count]");
		if (rootNode != null && !StringUtils.isNullOrEmpty(rootNode.attributeValue("count"))) {
			List<Element> list = rootNode.elements("caseCheckRecord");
			@SuppressWarnings("unused")
			int allRecordCount = list.size();
			// count is the server's total across all pages and is what setAllCount reports, while
			// the records list holds only the current page, e.g. count 57 with 10 records for page
			// 1 of size 10. A non-numeric count throws NumberFormatException.
			int allCount = Integer.parseInt(rootNode.attributeValue("count"));
			for (Element element : list) {
				CaseModel caseModel = new CaseModel();
				// id, caseid, description, eorc, eventtypeone, eventtypetwo, bgcode and fieldintro
				// are read without null checks and must be present in every record. returnCheck,
				// mposl and mposb are optional and default to an empty string.
				caseModel.setId(element.selectSingleNode("id").getText());//获取主键ID
				caseModel.setCaseId(element.selectSingleNode("caseid").getText());//获取事件编号
				caseModel.setCaseSituation(element.selectSingleNode("description").getText());//获取案事件描述
				caseModel.setCaseTypeId(element.selectSingleNode( "eorc").getText());//获取公共事件ID
				caseModel.setCaseLClassId(element.selectSingleNode( "eventtypeone").getText());//获取公共事件大类ID
				caseModel.setCaseSClassId(element.selectSingleNode( "eventtypetwo").getText());//获取公共事件小类ID
				caseModel.setCaseModuleId(element.selectSingleNode( "bgcode").getText());//获取案事件模块ID
				caseModel.setCaseAddress(element.selectSingleNode( "fieldintro").getText());//获取上报描述
				caseModel.setReturnCheckMemo(element.selectSingleNode("returnCheck") == null?"":element.selectSingleNode("returnCheck").getText());//获取上次驳回信息
				caseModel.setCaseLongitude(element.selectSingleNode("mposl") == null?"":element.selectSingleNode("mposl").getText());//获取案事件经度
				caseModel.setCaseLatitude(element.selectSingleNode("mposb") == null?"":element.selectSingleNode("mposb").getText());//获取案事件纬度
				caseList.add(caseModel);
			}
			responseResult.setAllCount(allCount);
			responseResult.setResultObj(caseList);
			responseResult.setSuccess(true);
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 获取问题复核列表
	 *
	 * @param bgAdminId 登录用户的id
	 * @param pageNow 当前页数
	 * @param pageSize 每页大小,当pageSize为0时或小于0时,pageNow字段无效
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<CaseModel>> getProblemReCheckList(String bgAdminId, int pageNow, int pageSize) throws IOException {
		ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
		List<CaseModel> caseList = new ArrayList<CaseModel>();
		// Same request shape as getProblemCheckList but sent to Case-checkList. Each record also
		// carries dispatch, result, time and workflow fields.
		String param = this.formatReqParam(new String[] { "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId, Integer.toString(pageNow), Integer.toString(pageSize));
		String resultXml = this.RequestPage("pwasCase/Case-checkList.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		Element rootNode = (Element) resultItem.selectSingleNode("//caseCheckList[@count]");
		if (rootNode != null && !StringUtils.isNullOrEmpty(rootNode.attributeValue("count"))) {
			List<Element> list = rootNode.elements("caseCheckRecord");
			@SuppressWarnings("unused")
			int allRecordCount = list.size();
			int allCount = Integer.parseInt(rootNode.attributeValue("count"));
			for (Element node : list) {
				CaseModel caseModel = new CaseModel();
				caseModel.setId(node.selectSingleNode("id").getText());//获取主键ID
				caseModel.setCaseId(node.selectSingleNode("caseid").getText());//获取事件编号
				caseModel.setCaseSituation(node.selectSingleNode("description").getText());//获取案事件描述
				// These four optional fields go through getNodeText, so a missing element yields
				// an empty string.
				try {
					caseModel.setDispatchRequire(getNodeText(node.selectSingleNode("dispatchrequire")));//派遣意见
					caseModel.setDealResult(getNodeText(node.selectSingleNode("dealresult")));//处理结果
					caseModel.setEndTime(getNodeText(node.selectSingleNode("dealetime")));//处理结束时间
					caseModel.setLimitTime(getNodeText(node.selectSingleNode("limittime")));//办理时限
				} catch (Exception e1) {
				}
				// starttime and taskprocess join the mandatory fields here, so they must be
				// present in every record.
				caseModel.setStartTime(node.selectSingleNode("starttime").getText());//获取事件上报时间
				caseModel.setCaseTypeId(node.selectSingleNode( "eorc").getText());//获取公共事件ID
				caseModel.setCaseLClassId(node.selectSingleNode( "eventtypeone").getText());//获取公共事件大类ID
				caseModel.setCaseSClassId(node.selectSingleNode( "eventtypetwo").getText());//获取公共事件小类ID
				caseModel.setCaseModuleId(node.selectSingleNode( "bgcode").getText());//获取案事件模块ID
				caseModel.setCaseAddress(node.selectSingleNode( "fieldintro").getText());//获取上报描述
				// The reject note here comes from finishReturnOption, not from returnCheck as in
				// the check list.
				caseModel.setReturnCheckMemo(node.selectSingleNode("finishReturnOption") == null?"":node.selectSingleNode("finishReturnOption").getText());//获取上次驳回信息
				// taskprocess is stored as the workflow id; reCheckCase posts its jbpmid argument
				// under that same name.
				caseModel.setJbpmid(node.selectSingleNode( "taskprocess").getText());//获取当前流程ID
				caseModel.setCaseLongitude(node.selectSingleNode("mposl") == null?"":node.selectSingleNode("mposl").getText());//获取案事件经度
				caseModel.setCaseLatitude(node.selectSingleNode("mposb") == null?"":node.selectSingleNode("mposb").getText());//获取案事件纬度
				caseList.add(caseModel);
			}
			responseResult.setAllCount(allCount);
			responseResult.setResultObj(caseList);
			responseResult.setSuccess(true);
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 检索问题历史记录
	 * @param bgAdminId 登录用户的id
	 * @param statusId 案件状态ID
	 * @param caseTypeId 公共事件ID,用于过滤
	 * @param caseLClassId 公共事件大类ID,用于过滤
	 * @param caseSClassId 公共事件小类ID,用于过滤
	 * @param caseModuleId 案事件模块ID,用于过滤
	 * @param uploadDate 开始采集事件如2017-01-01
	 * @param pageNow 当前页数
	 * @param pageSize 每页大小,当pageSize为0时或小于0时,pageNow字段无效
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<CaseModel>> getProblemHistoryList(String bgAdminId, String statusId, String caseTypeId, String caseLClassId, String caseSClassId, String caseModuleId,
																 String uploadDate, String endDate, int pageNow, int pageSize, String qtype) throws IOException {
		ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
		List<CaseModel> caseList = new ArrayList<CaseModel>();
		// Eleven names pair with eleven values in order. Filters passed as null or empty go out as
		// empty values, e.g. eorc.id= when no type is chosen.
		String param = this.formatReqParam(new String[] { "bgadminid.id", "casestateid.id", "eorc.id", "eventtypeone.id", "eventtypetwo.id", "bgcode.id",
				"startdate", "enddate", "page.pageNo", "page.pageSize" ,"qtype"}, bgAdminId, statusId, caseTypeId,
				caseLClassId, caseSClassId, caseModuleId, uploadDate, endDate, Integer.toString(pageNow), Integer.toString(pageSize),qtype);
		String resultXml = this.RequestPage("pwasCase/Case-pdacaselist.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// Records are the caseQueryRecord children of the first caseQueryList element that has a
		// count attribute.
		Element rootNode = (Element) resultItem.selectSingleNode("//caseQueryList[@count]");
		if (rootNode != null && !StringUtils.isNullOrEmpty(rootNode.attributeValue("count"))) {
			List<Element> list = rootNode.elements("caseQueryRecord");
			@SuppressWarnings("unused")
			int allRecordCount = list.size();
			int allCount = Integer.parseInt(rootNode.attributeValue("count"));
			for (Node node : list) {
				CaseModel caseModel = new CaseModel();
				// Every field here falls back to an empty string when its element is missing, so
				// sparse records still load. The id comes from idcase, and casestateid fills the
				// status id.
				Node idcase = node.selectSingleNode("idcase");
				caseModel.setId(idcase == null ?"":idcase.getText());//获取主键ID
				Node caseid = node.selectSingleNode("caseid");
				caseModel.setCaseId(caseid == null ?"":caseid.getText());//获取事件编号
				Node description = node.selectSingleNode("description");
				caseModel.setCaseSituation(description == null ?"":description.getText());//获取案事件描述
				Node casestateid = node.selectSingleNode("casestateid");
				caseModel.setCaseStatusId(casestateid == null ?"":casestateid.getText());//获取案事件状态ID
				Node eorc = node.selectSingleNode("eorc");
				caseModel.setCaseTypeId(eorc == null ?"":eorc.getText());//获取公共事件ID
				Node eventtypeone = node.selectSingleNode("eventtypeone");
				caseModel.setCaseLClassId(eventtypeone == null ?"":eventtypeone.getText());//获取公共事件大类ID
				Node eventtypetwo = node.selectSingleNode("eventtypetwo");
				caseModel.setCaseSClassId(eventtypetwo == null ?"":eventtypetwo.getText());//获取公共事件小类ID
				Node bgcode = node.selectSingleNode("bgcode");
				caseModel.setCaseModuleId(bgcode == null ?"":bgcode.getText());//获取案事件模块ID
				Node fieldintro = node.selectSingleNode("fieldintro");
				caseModel.setCaseAddress(fieldintro == null ?"":fieldintro.getText());//获取上报描述
				Node starttime = node.selectSingleNode("starttime");
				caseModel.setStartTime(starttime == null ?"":starttime.getText());//获取事件上报时间
				caseModel.setCaseLongitude(node.selectSingleNode("mposl") == null?"":node.selectSingleNode("mposl").getText());//获取案事件经度
				caseModel.setCaseLatitude(node.selectSingleNode("mposb") == null?"":node.selectSingleNode("mposb").getText());//获取案事件纬度
				caseList.add(caseModel);
			}
			responseResult.setAllCount(allCount);
			responseResult.setResultObj(caseList);
			responseResult.setSuccess(true);
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 获取最新新时消息列表
	 * @param bgAdminId 登录用户的id
	 * @param pageNow 当前页数
	 * @param pageSize 每页大小,当pageSize为0时,pageNow字段无效
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<MessageModel>> getMessageList(String bgAdminId, int pageNow, int pageSize) throws IOException {
		ResponseResult<List<MessageModel>> responseResult = new ResponseResult<List<MessageModel>>();
		List<MessageModel> result = new ArrayList<MessageModel>();
		// getMessageCountAndTop calls this with page 1 and size 0 to obtain the total.
		String postString = this.formatReqParam(new String[] { "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId, Integer.toString(pageNow), Integer.toString(pageSize));
		String resultXml = this.RequestPage("pwasCase/Case-getShortMsg.action", postString);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		Element rootNode = (Element) resultItem.selectSingleNode("//msgQueryList[@count]");
		if (rootNode != null && !StringUtils.isNullOrEmpty(rootNode.attributeValue("count"))) {
			// Each message record is a child element that is also named msgQueryList, taken from
			// the first msgQueryList element that has a count attribute.
			List<Element> list = rootNode.elements("msgQueryList");
			@SuppressWarnings("unused")
			int allRecordCount = list.size();
			int allCount = Integer.parseInt(rootNode.attributeValue("count"));
			for (Element element : list) {
				MessageModel messageModel = new MessageModel();
				// Only id is optional; sender, senderDate, title and content are read without null
				// checks and must be present in every record.
				messageModel.setId(getNodeText(element.selectSingleNode("id")));//主键ID
				messageModel.setAuthor(element.selectSingleNode("sender").getText());//发布人
				messageModel.setPublishTime(element.selectSingleNode("senderDate").getText());//发布时间
				messageModel.setTitle(element.selectSingleNode("title").getText());//标题
				messageModel.setContent(element.selectSingleNode("content").getText());//内容
				result.add(messageModel);
			}
			responseResult.setAllCount(allCount);
			responseResult.setResultObj(result);
			responseResult.setSuccess(true);
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 开始数据同步,从服务器获取案事件类型,状态,模块数据
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String[]> startDataSync(DownLoadingProgress downLoadingProgress) throws IOException {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// Slot 0 receives the case type XML, slot 1 the status XML and slot 2 the module XML. Any
		// slot whose step is not reached stays null.
		responseResult.setResultObj(new String[3]);
		// Each download posts no body and passes its own HandlerStatus constant with the progress
		// callback, so the callback is told which stage is reporting.
		String caseTypeResultXml = this.RequestPage("PwasAdmin/PwasAdmin-pdacasetype.action", null, downLoadingProgress, HandlerStatus.SYNC_CASETYPEXML);
		if (!StringUtils.isNullOrEmpty(caseTypeResultXml)) {
			responseResult.setSuccess(true);
			responseResult.getResultObj()[0] = caseTypeResultXml;
		} else {
			responseResult.setSuccess(false);
		}
		// Each later step runs only if the previous one set success, so the first empty reply
		// stops the chain. For example, an empty status reply leaves slot 0 filled, slots 1 and 2
		// null and success false.
		if (responseResult.isSuccess()) {
			String statusResultXml = this.RequestPage("PwasAdmin/PwasAdmin-casestateidList.action", null, downLoadingProgress, HandlerStatus.SYNC_CASESTATUSXML);
			if (!StringUtils.isNullOrEmpty(statusResultXml)) {
				responseResult.setSuccess(true);
				responseResult.getResultObj()[1] = statusResultXml;
			} else {
				responseResult.setSuccess(false);
			}
		}
		if (responseResult.isSuccess()) {
			String caseModuleResultXml = this.RequestPage("PwasAdmin/PwasAdmin-bgAllList.action", null, downLoadingProgress, HandlerStatus.SYNC_CASEMODULEXML);
			if (!StringUtils.isNullOrEmpty(caseModuleResultXml)) {
				responseResult.setSuccess(true);
				responseResult.getResultObj()[2] = caseModuleResultXml;
			} else {
				responseResult.setSuccess(false);
			}
		}
		return responseResult;
	}

	/**
	 * 获取消息数和消息列表,通过getMessageList实现
	 *
	 * @param bgAdminId 登录用户的id
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<MessageModel>> getMessageCountAndTop(String bgAdminId) throws IOException {
		// Page 1 with size 0 is passed straight to getMessageList. The returned allCount is the
		// server's count attribute, and the list holds whatever records that reply contains.
		ResponseResult<List<MessageModel>> responseResult = this.getMessageList(bgAdminId, 1, 0);
		return responseResult;
	}

	/**
	 * 获取全部任务数合计(问题复核和复核)
	 * @param bgAdminId 登录用户的id
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<CaseModel>> getTaskCountAndTop(String bgAdminId) throws IOException {
		// Only success and allCount are filled here; no list is set on the result.
		ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
		// The recheck list is requested only after the check list succeeds, and success is set
		// only when both succeed, e.g. totals 3 and 5 give allCount 8. If either call fails, the
		// fresh result is returned with neither success nor count set here.
		ResponseResult<List<CaseModel>> resultCheck = this.getProblemCheckList(bgAdminId, 1, 0);
		if (resultCheck.isSuccess()) {
			ResponseResult<List<CaseModel>> resultReCheck = this.getProblemReCheckList(bgAdminId, 1, 0);
			if (resultReCheck.isSuccess()) {
				responseResult.setSuccess(true);
				responseResult.setAllCount(resultCheck.getAllCount() + resultReCheck.getAllCount());
			}
		}
		return responseResult;
	}

	/**
	 * 录入新的案件
	 * @param bgAdminId 当前登录账号的ID
	 * @param caseTypeId 公共事件ID
	 * @param caseLClassId 公共事件大类ID
	 * @param caseSClassId 公共事件小类ID
	 * @param caseModuleId 案事件模块ID
	 * @param caseAddress 案事件描述
	 * @param caseSituation 摘要
	 * @param longitude 网络获取经度
	 * @param latitude 网络获取纬度
	 * @param gridNum 网格号
         * @param type   0:快速采集入库
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String[]> inputNewCase(String bgAdminId, String caseTypeId, String caseLClassId, String caseSClassId, String caseModuleId, String caseAddress, String caseSituation, String longitude, String latitude, String partNum, String gridNum, String deptId,String type)
			throws IOException {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// Twelve names pair with twelve values. partNum goes out as objcode, gridNum as gridid,
		// the address as fieldintro and the summary as description.
		String param = this.formatReqParam(new String[] { "bgadminid.id", "eorc.id", "eventtypeone.id", "eventtypetwo.id", "bgcode.id", "fieldintro", "description", "mposl", "mposb", "objcode", "gridid", "deptId" },
				bgAdminId, caseTypeId, caseLClassId, caseSClassId, caseModuleId, caseAddress, caseSituation, longitude, latitude, partNum, gridNum, deptId);
                String resultXml;
                // Type "0" picks the quick-save endpoint and any other value uses the normal save.
                // Because equals is called on type, it must not be null.
                if(type.equals("0")){
                     resultXml = this.RequestPage("pwasCase/Case-pdaQuickSave.action", param);
                }else{
                    resultXml = this.RequestPage("pwasCase/Case-pdasave.action", param);
                }
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// issuc must be present and parse as true, ignoring case; a missing node or any other text
		// gives success false.
		Element successNode = (Element) resultItem.selectSingleNode("//caseInputInfo/issuc");
		if (successNode != null && Boolean.parseBoolean(successNode.getTextTrim())) {
			responseResult.setSuccess(true);
			// On success the result is [caseprochisid, idcase] read from caseInputInfo, so both
			// elements must exist whenever issuc is true.
			responseResult.setResultObj(new String[] { resultItem.selectSingleNode("//caseInputInfo/caseprochisid").getText(), resultItem.selectSingleNode("//caseInputInfo/idcase").getText() });
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 复核案事件
	 * @param bgAdminId 当前登录账号的ID
	 * @param caseId 案事件ID
	 * @param caseTypeId  案事件类型ID
	 * @param caseLClassId 案事件大类ID
	 * @param caseSClassId 案事件小类ID
	 * @param caseModuleId 案事件模块ID
	 * @param caseStatusId 案事件审核结果ID
	 * @param caseAddress 案事件地址
	 * @param caseSituation 案事件摘要
	 * @param caseLongitude 案事件经度
	 * @param caseLatitude 案事件纬度
	 * @param gridNum 案事件网格号
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String[]> checkCase(String bgAdminId, String caseId, String caseTypeId, String caseLClassId, String caseSClassId, String caseModuleId, String caseStatusId, String caseAddress,
											  String caseSituation, String caseLongitude, String caseLatitude, String gridNum) throws IOException {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// Names and values are aligned by position. bgAdminId is posted as confirmid.id,
		// caseStatusId as hsResult, the summary as description and the address as fieldintro, with
		// caseId last as id.
		String param = this.formatReqParam(new String[] { "eorc.id", "eventtypeone.id", "eventtypetwo.id", "bgcode.id", "confirmid.id", "hsResult", "description", "fieldintro", "mposl", "mposb", "id" },
				caseTypeId, caseLClassId, caseSClassId, caseModuleId, bgAdminId, caseStatusId, caseSituation, caseAddress, caseLongitude, caseLatitude, caseId);
		String resultXml = this.RequestPage("pwasCase/Case-pdaconfirmCase.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// Success handling and the [caseprochisid, idcase] result match inputNewCase.
		Element successNode = (Element) resultItem.selectSingleNode("//caseInputInfo/issuc");
		if (successNode != null && Boolean.parseBoolean(successNode.getTextTrim())) {
			responseResult.setSuccess(true);
			responseResult.setResultObj(new String[] { resultItem.selectSingleNode("//caseInputInfo/caseprochisid").getText(), resultItem.selectSingleNode("//caseInputInfo/idcase").getText() });
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 复核驳回案事件
	 * @param bgAdminId 当前登录账号的ID
	 * @param caseId 案事件ID
	 * @param caseStatusId 案事件状态ID
	 * @param caseSituation 案事件摘要
	 * @param jbpmid 任务流程ID
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String[]> reCheckCase(String caseId, String bgAdminId, String caseStatusId, String caseSituation, String jbpmid) throws IOException {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// This method takes caseId before bgAdminId. caseId goes out as id, bgAdminId as
		// checkid.id, the status as fhResult, the summary as checkdesc and jbpmid as taskprocess.
		String param = this.formatReqParam(new String[] { "id", "checkid.id", "fhResult", "checkdesc", "taskprocess" },
				caseId, bgAdminId, caseStatusId, caseSituation, jbpmid);
		String resultXml = this.RequestPage("pwasCase/Case-pdacheckCase.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// Success handling and the [caseprochisid, idcase] result match inputNewCase.
		Element successNode = (Element) resultItem.selectSingleNode("//caseInputInfo/issuc");
		if (successNode != null && Boolean.parseBoolean(successNode.getTextTrim())) {
			responseResult.setSuccess(true);
			responseResult.setResultObj(new String[] { resultItem.selectSingleNode("//caseInputInfo/caseprochisid").getText(), resultItem.selectSingleNode("//caseInputInfo/idcase").getText() });
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 上报单个GPS数据
	 * @param phoneNumber 注册用户手机号
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param bgAdminId 登录用户ID
	 * @param isInPost 是否在岗
	 * @return
	 * @throws IOException
	 */
	@Override
	public boolean reportGpsPosition(String phoneNumber, String longitude, String latitude, String bgAdminId, int isInPost) throws IOException {
		// isInPost is sent as its decimal string, e.g. 1 becomes "1", and bgAdminId is sent as id.
		String param = this.formatReqParam(new String[] { "mposl", "mposb", "id", "isInPost" }, longitude, latitude, bgAdminId, Integer.toString(isInPost));
		String gpsUploadResultXml = this.RequestPage("PwasAdmin/PwasAdmin-gisapos.action", param);
		// An empty reply is raised as an IOException, so callers see a transport failure rather
		// than a false return.
		if (StringUtils.isNullOrEmpty(gpsUploadResultXml)) {
			throw new IOException();
		}
		ResponseXmlItem resultItem = new ResponseXmlItem(gpsUploadResultXml);
		Element uploadResultNode = (Element) resultItem.selectSingleNode("//gpsUploadInfo/uploadResult");
		boolean reportResult;
		// The result is true only when gpsUploadInfo/uploadResult holds text that parses as true,
		// ignoring case.
		if (uploadResultNode != null && !StringUtils.isNullOrEmpty(uploadResultNode.getTextTrim()) && Boolean.parseBoolean(uploadResultNode.getTextTrim())) {
			reportResult = true;
		} else {
			reportResult = false;
		}
		return reportResult;
	}

	/**
	 * 用户注销
	 * @param bgAdminId 登录用户ID
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String> logout(String bgAdminId) throws IOException {
		ResponseResult<String> result = new ResponseResult<String>();
		// The account goes out as id, and the reply flag is read from loginInfo/loginout.
		String param = this.formatReqParam(new String[] { "id" }, bgAdminId);
		String logoutResultXml = this.RequestPage("PwasAdmin/PwasAdmin-pdaloginout.action", param);
		// An empty reply sets hadError. A missing, empty or non-true flag sets success false.
		if (!StringUtils.isNullOrEmpty(logoutResultXml)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(logoutResultXml);
			Element resultNode = (Element) resultItem.selectSingleNode("//loginInfo/loginout");
			if (resultNode != null && !StringUtils.isNullOrEmpty(resultNode.getTextTrim()) && Boolean.parseBoolean(resultNode.getTextTrim())) {
				result.setSuccess(true);
			} else {
				result.setSuccess(false);
			}
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 获取任务或案事件的附件
	 * @param caseId 案件id
	 * @param type 类型
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<List<CaseAttach>> getCaseAttach(String caseId, String type) throws IOException {
		ResponseResult<List<CaseAttach>> result = new ResponseResult<List<CaseAttach>>();
		List<CaseAttach> attachList = new ArrayList<CaseAttach>();
		// The type field is posted as the literal image.
		String param = this.formatReqParam(new String[] { "id", "type" }, caseId, "image");
		String attachResultString = this.RequestPage("PwasAdmin/PwasAdmin-imageshow.action", param);
		if (!StringUtils.isNullOrEmpty(attachResultString)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(attachResultString);
			@SuppressWarnings("unchecked")
			List<Element> attachNodeList = (List<Element>) (List<?>) resultItem.selectNodes("//pdaimages/image");
			if (attachNodeList != null) {
				CaseAttach attach;
				byte[] decodedBytes = null;
				for (Node attachNode : attachNodeList) {
					attach = new CaseAttach();
					// imagetype is lowercased and trimmed, so Audio or " audio " counts as audio.
					// Any other value, including an empty one, is treated as an image.
					attach.setAttachType("audio".equals(attachNode.selectSingleNode("imagetype").getText().toLowerCase().trim()) ? CaseAttach.CaseAttachType.Audio : CaseAttach.CaseAttachType.Image);
					attach.setIdCase(attachNode.selectSingleNode("idcase").getText());
					attach.setId(attachNode.selectSingleNode("id").getText());
					attach.setAttachName(attachNode.selectSingleNode("imagename").getText());
					// imageByte holds Base64 text, and flag 0 selects Android's default decoding.
					// Each attachment receives the array decoded on its own iteration.
					decodedBytes = Base64.decode(attachNode.selectSingleNode("imageByte").getText(), 0);
					attach.setAttachContent(decodedBytes);
					attachList.add(attach);
				}
				// A reply with no image elements still counts as success, with an empty list.
				result.setSuccess(true);
				result.setResultObj(attachList);
			} else {
				result.setSuccess(false);
			}
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 获取任务或案事件的附件
	 * @param caseId 案件id
	 * @param type 类型
	 * @return 音频附件路径(非本地路径)
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String> getCaseAudio(String caseId, String type) throws IOException {
		ResponseResult<String> result = new ResponseResult<String>();
		// Posts the case id and type to getFileName and reads the path from pdaaudio/audioPath.
		String param = this.formatReqParam(new String[] { "id", "type" }, caseId, type);
		String attachResultString = this.RequestPage("PwasAdmin/PwasAdmin-getFileName.action", param);
		if (!StringUtils.isNullOrEmpty(attachResultString)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(attachResultString);
			Element resultNode = (Element) resultItem.selectSingleNode("//pdaaudio/audioPath");
			// A missing or blank path still counts as success with an empty string, so callers can
			// tell no audio apart from a failed request, which sets hadError.
			if (resultNode != null && !StringUtils.isNullOrEmpty(resultNode.getTextTrim())) {
				result.setSuccess(true);
				result.setResultObj(resultNode.getTextTrim());
			} else {
				result.setSuccess(true);
				result.setResultObj("");
			}
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 获取今日上报和复核结果的统计信息
	 *
	 * @param bgAdminId 登录用户ID
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<Map<String, Integer>> getTodayFinish(String bgAdminId) throws IOException {
		ResponseResult<Map<String, Integer>> result = new ResponseResult<Map<String, Integer>>();
		Map<String, Integer> resultObj = new HashMap<String, Integer>();
		// Builds a map from each record's type to its count.
		String param = this.formatReqParam(new String[] { "bgadminid.id" }, bgAdminId);
		String todayFinishString = this.RequestPage("pwasCase/Case-getTodayTask.action", param);
		if (!StringUtils.isNullOrEmpty(todayFinishString)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(todayFinishString);
			@SuppressWarnings("unchecked")
			List<Element> finishedNodeList = (List<Element>) (List<?>) resultItem.selectNodes("//todyTaskList/todyTaskList");
			if (finishedNodeList != null) {
				String type, numStr;
				int num;
				for (Element finishedNode : finishedNodeList) {
					type = finishedNode.selectSingleNode("type").getText();
					numStr = finishedNode.selectSingleNode("num").getText();
					// A num that does not parse, e.g. "abc" or "", is stored as 0. A type seen
					// twice keeps the later count because put overwrites.
					num = 0;
					try {
						num = Integer.parseInt(numStr);
					} catch (Exception e) {}
					resultObj.put(type, num);
				}
				result.setSuccess(true);
				result.setResultObj(resultObj);
			} else {
				result.setSuccess(false);
			}
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 更新消息的阅读状态
	 * @param messageId 消息id
	 */
	@Override
	public void updateMessageReadState(String messageId) {
		try {
			// The reply is not read, and an IOException is only printed, so callers get no signal
			// about whether the message was marked read.
			String postString = this.formatReqParam(new String[] { "msgId" }, messageId);
			this.RequestPage("pwasCase/Case-viewMsg.action", postString);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查新配置，并获取新的配置
	 *
	 * @param nowConfigVersion 当前配置版本
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws IOException {
		ResponseResult<CgtConfig> result = new ResponseResult<CgtConfig>();
		// The current version goes out as a decimal string, e.g. 7 becomes "7".
		String param = this.formatReqParam(new String[] { "configVersion" }, nowConfigVersion + "");
		String configResultString = this.RequestPage("PwasAdmin/PwasAdmin-checkNewConfig.action", param);
		if (!StringUtils.isNullOrEmpty(configResultString)) {
			// Starts from a new CgtConfig, and any field whose element is missing or blank keeps
			// the value that constructor gives it. The config returned is this new object; the
			// config held by ApplicationMain is not changed here.
			CgtConfig config = new CgtConfig();
			ResponseXmlItem resultItem = new ResponseXmlItem(configResultString);
			// configInfo must exist in the reply. Its children are read through getNodeText, so
			// any of them may be absent.
			Node rootNode = resultItem.selectSingleNode("//configInfo");
			String configVersion = getNodeText(rootNode.selectSingleNode("configversion"));
			if (StringUtils.isNotBlank(configVersion)) {
				// Numeric fields (configversion, uploadimagelength, msgtaskrequestseparate,
				// gpsreporttimer, gpsreportlength and pagesize) use Integer.parseInt. A non-blank,
				// non-numeric value therefore throws NumberFormatException instead of being
				// skipped.
				config.setNowConfigVersion(Integer.parseInt(configVersion));
			}
			String uploadimagelengthText = getNodeText(rootNode.selectSingleNode("uploadimagelength"));
			if(StringUtils.isNotBlank(uploadimagelengthText)){
				config.setUploadImageLength(Integer.parseInt(uploadimagelengthText));
			}
			String msgtaskrequestseparateText = getNodeText(rootNode.selectSingleNode("msgtaskrequestseparate"));
			if(StringUtils.isNotBlank(msgtaskrequestseparateText)){
				config.setMsgTaskRequestSeparate(Integer.parseInt(msgtaskrequestseparateText));
			}
			String dutygridlayerindexText = getNodeText(rootNode.selectSingleNode("dutygridlayerindex"));
			if(StringUtils.isNotBlank(dutygridlayerindexText)){
				config.setDutyGridLayerIndex(dutygridlayerindexText);
			}
			String partlayerindexText = getNodeText(rootNode.selectSingleNode("partlayerindex"));
			if(StringUtils.isNotBlank(partlayerindexText)){
				config.setPartLayerIndex(partlayerindexText);
			}
			String gridlayerindexText = getNodeText(rootNode.selectSingleNode("gridlayerindex"));
			if(StringUtils.isNotBlank(gridlayerindexText)){
				config.setGridLayerIndex(gridlayerindexText);
			}
			String requesturlText = getNodeText(rootNode.selectSingleNode("requesturl"));
			if(StringUtils.isNotBlank(requesturlText)){
				// requesturl and uploadencoding are the values RequestPage and formatReqParam read
				// from the shared config, so if this config is installed, they shape every later
				// request.
				config.setRequestUrl(requesturlText);
			}
			String picturesubmiturlText = getNodeText(rootNode.selectSingleNode("picturesubmiturl"));
			if(StringUtils.isNotBlank(picturesubmiturlText)){
				config.setPictureSubmitUrl(picturesubmiturlText);
			}
			String mapserviceurlText = getNodeText(rootNode.selectSingleNode("mapserviceurl"));
			if(StringUtils.isNotBlank(mapserviceurlText)){
				config.setMapServiceUrl(mapserviceurlText);
			}
			String uploadencodingText = getNodeText(rootNode.selectSingleNode("uploadencoding"));
			if(StringUtils.isNotBlank(uploadencodingText)){
				config.setUploadEncoding(uploadencodingText);
			}
			String typeconfigencodingText = getNodeText(rootNode.selectSingleNode("typeconfigencoding"));
			if(StringUtils.isNotBlank(typeconfigencodingText)){
				config.setTypeConfigEncoding(typeconfigencodingText);
			}
			String gpsreporttimerText = getNodeText(rootNode.selectSingleNode("gpsreporttimer"));
			if(StringUtils.isNotBlank(gpsreporttimerText)){
				config.setGpsReportTimer(Integer.parseInt(gpsreporttimerText));
			}
			String gpsreportlengthText = getNodeText(rootNode.selectSingleNode("gpsreportlength"));
			if(StringUtils.isNotBlank(gpsreportlengthText)){
				config.setGpsReportLength(Integer.parseInt(gpsreportlengthText));
			}
			String pagesizeText = getNodeText(rootNode.selectSingleNode("pagesize"));
			if(StringUtils.isNotBlank(pagesizeText)){
				config.setPageSize(Integer.parseInt(pagesizeText));
			}
			String streetlayerindex = getNodeText(rootNode.selectSingleNode("streetlayerindex"));
			if(StringUtils.isNotBlank(streetlayerindex)){
				config.setStreetLayerIndex(streetlayerindex);
			}
			result.setSuccess(true);
			result.setResultObj(config);
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 检查新包，并获取新的APK包路径
	 * @param versionCode 当前版本号
	 * @return
	 * @throws IOException
	 */
	@Override
	public ResponseResult<String[]> checkAndGetNewPackage(int versionCode) throws IOException {
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		String param = this.formatReqParam(new String[] { "packageVersion" }, versionCode + "");
		String packageResultString = this.RequestPage("PwasAdmin/PwasAdmin-checkNewPackage.action", param);
		if (!StringUtils.isNullOrEmpty(packageResultString)) {
			// Slot 0 holds versioncode, 1 id, 2 versionname and 3 packagename. A blank or missing
			// element leaves its slot null.
			String[] packageInfo = new String[4];
			ResponseXmlItem resultItem = new ResponseXmlItem(packageResultString);
			// packageInfo must exist in the reply; its children may be absent.
			Node rootNode = resultItem.selectSingleNode("//packageInfo");
			String versioncodeText = getNodeText(rootNode.selectSingleNode("versioncode"));
			if(StringUtils.isNotBlank(versioncodeText)){
				packageInfo[0] = versioncodeText;
			}
			String idText = getNodeText(rootNode.selectSingleNode("id"));
			if(StringUtils.isNotBlank(idText)){
				packageInfo[1] = idText;
			}
			String versionnameText = getNodeText(rootNode.selectSingleNode("versionname"));
			if(StringUtils.isNotBlank(versionnameText)){
				packageInfo[2] = versionnameText;
			}
			String packagenameText = getNodeText(rootNode.selectSingleNode("packagename"));
			if(StringUtils.isNotBlank(packagenameText)){
				packageInfo[3] = packagenameText;
			}
			// Success is set whenever the reply is non-empty, even if every slot stays null.
			result.setSuccess(true);
			result.setResultObj(packageInfo);
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 获取当前登录人员的二维码
	 * @throws Exception
	 */
	@Override
	public ResponseResult<String> getBarCode() throws Exception {
		ResponseResult<String> result = new ResponseResult<String>();
		// Requests with configType CG and reads configInfo/barCodePath. A blank or missing path
		// gives success with a null result, and configInfo must exist in the reply.
		String param = this.formatReqParam(new String[] { "configType" }, "CG");
		String packageResultString = this.RequestPage("PwasAdmin/PwasAdmin-getBarCode.action", param);
		if (!StringUtils.isNullOrEmpty(packageResultString)) {
			String barCodePath=null;
			ResponseXmlItem resultItem = new ResponseXmlItem(packageResultString);
			Node rootNode = resultItem.selectSingleNode("//configInfo");
			String versioncodeText = getNodeText(rootNode.selectSingleNode("barCodePath"));
			if(StringUtils.isNotBlank(versioncodeText)){
				barCodePath = versioncodeText;
			}
			result.setSuccess(true);
			result.setResultObj(barCodePath);
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 修改用户密码
	 * @param adminId
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResponseResult<String> updatePassword(String adminId, String oldPassword, String newPassword) throws Exception{
		ResponseResult<String> result = new ResponseResult<String>();
		// User type CG is sent, as with login.
		String param = this.formatReqParam(new String[] { "adminId", "oldPassword", "newPassword", "userType" }, adminId, oldPassword, newPassword, "CG");
		String packageResultString = this.RequestPage("PwasAdmin/PwasAdmin-updatePassword.action", param);
		if (!StringUtils.isNullOrEmpty(packageResultString)) {
			ResponseXmlItem resultItem = new ResponseXmlItem(packageResultString);
			Node rootNode = resultItem.selectSingleNode("//checkinfo");
			
			// checkinfo text is compared without trimming: "-1" sets hadError, "0" sets success
			// false, and any other text, including an empty one, counts as success.
			if("-1".equals(rootNode.getText())){
				result.setHadError(true);
			}else if("0".equals(rootNode.getText())){
				result.setSuccess(false);
			}else{
				result.setSuccess(true);
			}
		} else {
			result.setHadError(true);
		}
		return result;
	}

	/**
	 * 部件录入
	 * @param bgAdminId
	 * @param reporttype
	 * @param caseLClassId
	 * @param caseSClassId
	 * @param caseModuleId
	 * @param caseAddress
	 * @param caseSituation
	 * @param longitude
	 * @param latitude
	 * @param partNum
	 * @param gridNum
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResponseResult<String[]> inputDepart(String bgAdminId, String reporttype, String caseLClassId, String caseSClassId, String caseModuleId, String caseAddress, String caseSituation, String longitude, String latitude, String partNum, String gridNum)
			throws Exception {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// Eleven names pair with eleven values. reporttype takes the position that eorc.id has in
		// inputNewCase, no deptId is sent, and the save goes to the Depart endpoint.
		String param = this.formatReqParam(new String[] { "bgadminid.id","reporttype", "eventtypeone.id", "eventtypetwo.id", "bgcode.id", "fieldintro", "description", "mposl", "mposb", "objcode", "gridid" },
				bgAdminId, reporttype,caseLClassId, caseSClassId, caseModuleId, caseAddress, caseSituation, longitude, latitude, partNum, gridNum);
		String resultXml = this.RequestPage("pwasCase/Depart-pdaDepartSave.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// Success handling and the [caseprochisid, idcase] result match inputNewCase.
		Element successNode = (Element) resultItem.selectSingleNode("//caseInputInfo/issuc");
		if (successNode != null && Boolean.parseBoolean(successNode.getTextTrim())) {
			responseResult.setSuccess(true);
			responseResult.setResultObj(new String[] { resultItem.selectSingleNode("//caseInputInfo/caseprochisid").getText(), resultItem.selectSingleNode("//caseInputInfo/idcase").getText() });
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 获取自动派遣任务列表
	 * @param bgAdminId
	 * @param pageNow
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResponseResult<List<CaseModel>> getZxpcListList(String bgAdminId, int pageNow, int pageSize)throws Exception {
		ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
		List<CaseModel> caseList = new ArrayList<CaseModel>();
		// These paging names carry no page. prefix, and the account goes out as bgAdminId rather
		// than bgadminid.id.
		String postString = this.formatReqParam(new String[] { "bgAdminId", "pageNo", "pageSize"}, bgAdminId, Integer.toString(pageNow), Integer.toString(pageSize));
		String resultXml = this.RequestPage("pwasCase/Case-taskNextList.action", postString);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// Records are the ZxpcTaskReply children of the first caseCheckList element with a count
		// attribute, and count is the server's total.
		Element rootNode = (Element) resultItem.selectSingleNode("//caseCheckList[@count]");
		if (rootNode != null && !StringUtils.isNullOrEmpty(rootNode.attributeValue("count"))) {
			List<Element> list = rootNode.elements("ZxpcTaskReply");
			@SuppressWarnings("unused")
			int allRecordCount = list.size();
			int allCount = Integer.parseInt(rootNode.attributeValue("count"));
			for (Element element : list) {
				CaseModel caseModel = new CaseModel();
				// All fifteen fields are read without null checks, so every record must carry
				// them. name fills the case number, and communityId and communityName fill the
				// module id and name.
				caseModel.setId(element.selectSingleNode("id").getText());//获取主键ID
				caseModel.setCaseId(element.selectSingleNode("name").getText());//获取事件编号
				caseModel.setStartTime(element.selectSingleNode("begintime").getText());//任务开始时间
				caseModel.setEndTime(element.selectSingleNode("endtime").getText());//任务结束时间（限时）
				caseModel.setCaseSituation(element.selectSingleNode("description").getText());//获取案事件描述
				caseModel.setCaseTypeId(element.selectSingleNode( "eorc").getText());//获取公共事件ID
				caseModel.setCaseTypeName(element.selectSingleNode( "eorcName").getText());//获取公共事件
				caseModel.setCaseLClassId(element.selectSingleNode( "bigtypeId").getText());//获取公共事件大类ID
				caseModel.setCaseLClassName(element.selectSingleNode( "bigtypeName").getText());//获取公共事件大类
				caseModel.setCaseSClassId(element.selectSingleNode( "smalltypeId").getText());//获取公共事件小类ID
				caseModel.setCaseSClassName(element.selectSingleNode( "smalltypeName").getText());//获取公共事件小类
				caseModel.setCaseModuleId(element.selectSingleNode( "communityId").getText());//获取案事件模块ID（社区）
				caseModel.setCaseModuleName(element.selectSingleNode( "communityName").getText());//获取案事件模块（社区）
				caseModel.setCaseStatusId(element.selectSingleNode( "state").getText());//获取任务状态
				caseModel.setStreetId(element.selectSingleNode( "streetId").getText());//获取街道id
				caseList.add(caseModel);
			}
			responseResult.setAllCount(allCount);
			responseResult.setResultObj(caseList);
			responseResult.setSuccess(true);
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}

	/**
	 * 自动派遣任务录入
	 * @param bgAdminId
	 * @param caseTypeId
	 * @param caseLClassId
	 * @param caseSClassId
	 * @param caseModuleId
	 * @param caseAddress
	 * @param caseSituation
	 * @param longitude
	 * @param latitude
	 * @param gridNum
	 * @param id 任务ID
	 * @param dealTypeId 处理类型 0回复处理中  1：回复已处理完''  2：回复退单
	 * @param streetId 所属街道
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResponseResult<String[]> inputTask(String bgAdminId, String caseTypeId,String caseLClassId, String caseSClassId, String caseModuleId,
											  String caseAddress, String caseSituation, String longitude, String latitude, String gridNum, String id, String dealTypeId, String streetId) throws Exception {
		ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
		// Thirteen names pair with thirteen values. The task id goes out as taskId.id, dealTypeId
		// as dealType and streetId as streetId.id.
		String param = this.formatReqParam(new String[] { "bgadminid.id", "eorc.id", "eventtypeone.id", "eventtypetwo.id", "bgcode.id", "fieldintro", "description", "mposl", "mposb", "gridid", "taskId.id", "dealType", "streetId.id" },
				bgAdminId, caseTypeId, caseLClassId, caseSClassId, caseModuleId, caseAddress, caseSituation, longitude, latitude, gridNum, id, dealTypeId, streetId);
		String resultXml = this.RequestPage("pwasCase/ZxpcTaskReply-replySave.action", param);
		ResponseXmlItem resultItem = new ResponseXmlItem(resultXml);
		// The reply root here is task rather than caseInputInfo, and success needs task/issuc to
		// parse as true, ignoring case.
		Element successNode = (Element) resultItem.selectSingleNode("//task/issuc");
		if (successNode != null && Boolean.parseBoolean(successNode.getTextTrim())) {
			responseResult.setSuccess(true);
			// Both result slots are filled from task/id, which must exist whenever issuc is true.
			responseResult.setResultObj(new String[] { resultItem.selectSingleNode("//task/id").getText(), resultItem.selectSingleNode("//task/id").getText() });
		} else {
			responseResult.setSuccess(false);
		}
		return responseResult;
	}
}
