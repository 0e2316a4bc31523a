/*
 * Implements IRequestFormat against a server that answers in JSON, turning each client operation
 * into one form-encoded POST and mapping the reply into models. Every public call builds its body
 * with formatReqParam and sends it through RequestPage, which prefixes the path with the
 * configured request URL and strips line breaks from the reply. The reply is wrapped in
 * ResponseJsonItem, and its "success" flag decides whether a ResponseResult is marked successful
 * and filled. List calls also need a non-null "count", which becomes the total, while the "list"
 * entries become models, shared through getCaseValue for the three case lists. The class holds no
 * mutable state; base URL and encoding are read from the ApplicationMain configuration on every
 * request, and network or JSON errors reach the caller as exceptions.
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
import com.fenbenix.cgt.util.ResponseJsonItem;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以json为格式的数据请求
 *
 */
public class RequestFormatIsJson implements IRequestFormat {

    /**
     * Key of the boolean flag that every reply handled here is checked for before any other field
     * is read.
     */
    private final String KEYSUCCESS = "success";

    /*
     * 获取案件数据
     */
    private void getCaseValue(JSONObject caseObj, CaseModel caseModel) {
        caseModel.setId(caseObj.optString("id"));
        caseModel.setCaseId(caseObj.optString("caseid"));
        caseModel.setCaseSituation(caseObj.optString("description"));
        caseModel.setCaseTypeId(caseObj.optString("eorc"));
        caseModel.setCaseLClassId(caseObj.optString("eventtypeone"));
        caseModel.setCaseSClassId(caseObj.optString("eventtypetwo"));
        caseModel.setCaseModuleId(caseObj.optString("bgcode"));
        caseModel.setCaseStatusId(caseObj.optString("casestateid"));
        caseModel.setDispatchRequire(caseObj.optString("dispatchrequire"));
        caseModel.setDealResult(caseObj.optString("dealresult"));
        caseModel.setEndTime(caseObj.optString("dealetime"));
        caseModel.setLimitTime(caseObj.optString("limittime"));
        caseModel.setStartTime(caseObj.optString("starttime"));
        caseModel.setCaseAddress(caseObj.optString("fieldintro"));
        caseModel.setFinishReturnOption(caseObj.optString("finishReturnOption"));
        caseModel.setReturnCheckMemo(caseObj.optString("returnCheck"));
        caseModel.setJbpmid(caseObj.optString("taskprocess"));
        // "mposl" is stored as longitude and "mposb" as latitude; the submit calls send those same
        // keys in the same pairing.
        caseModel.setCaseLongitude(caseObj.optString("mposl"));
        caseModel.setCaseLatitude(caseObj.optString("mposb"));
    }

    /**
     * 格式化请求参数为url路径格式
     *
     * @param paramNames
     * @param paramValues
     */
    private String formatReqParam(String[] paramNames, String... paramValues) {
        final StringBuilder sb = new StringBuilder();
        // The encoding is read from the live configuration on each call, so a config replaced by
        // checkAndGetNewConfig takes effect on the next request.
        final String encodingType = ApplicationMain.getInstance()
                .getCgtConfig().getUploadEncoding();
        // A null varargs array means no pairs at all and yields an empty body.
        if (paramValues != null) {
            for (int index = 0, count = paramNames.length; index < count; index++) {
                // A separator is added before every pair except the first, so the body never
                // starts or ends with "&".
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(paramNames[index]);
                sb.append("=");
                // A null or empty value still sends the name, as "name=" with nothing after it, so
                // the server sees the field as present but blank.
                if (paramValues[index] != null
                        && paramValues[index].length() >0) {
                    try {
                        sb.append(URLEncoder.encode(paramValues[index],
                                encodingType));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return sb.toString();
    }

    /*
     * 通用获取返回的字符串 返回的字符串可能是Json或XML
     */
    private String RequestPage(String uri, String postString) throws Exception {
        return RequestPage(uri, postString, null, 0);
    }

    /*
     * 通用获取返回的字符串 返回的字符串可能是Json或XML
     */
    private String RequestPage(String uri, String postString,
                               DownLoadingProgress downLoadingProgress, int handlerStatus)
            throws Exception {
        // The path is appended as-is, so the configured base URL must end where each action path
        // can follow it directly.
        final String url = new StringBuilder()
                .append(ApplicationMain.getInstance().getCgtConfig()
                        .getRequestUrl()).append(uri).toString();
        // The listener and status value are passed through so the HTTP layer can report which
        // download is running.
        String reResult = HttpRequestTools.postReturnString(url, postString,
                downLoadingProgress, handlerStatus).trim();

        // All CR and LF characters are removed, including any inside string values, so
        // "{\"success\":true,\r\n\"count\":2}" becomes "{\"success\":true,\"count\":2}".
        reResult = reResult.replaceAll("(\r\n|\r|\n)", "");
        return reResult;
    }

    /*
     * 提交字节数据 返回是否成功
     */
    public boolean SubmitBytes(int i, String url, String fileName,
                               byte[] byteArray) throws Exception {
        String reResult = HttpRequestTools.postBytesReturnString(url,
                fileName, byteArray, null, 0).trim();

        reResult = reResult.replaceAll("(\r\n|\r|\n)", "");
        return new ResponseJsonItem(reResult).getBoolean(KEYSUCCESS);
    }

    /**
     * Sends the credentials with a fixed "roles" value of "1". An empty reply is reported through
     * hadError rather than success, so callers can tell a failed connection from rejected
     * credentials.
     */
    public ResponseResult<UserModel> login(String userId, String password)
            throws Exception {
        final ResponseResult<UserModel> responseResult = new ResponseResult<UserModel>();

        // Names and values are given in the same order, so userId goes out as "bgadminid" and
        // password as "password".
        final String param = formatReqParam(new String[]{"bgadminid",
                "password", "roles"}, userId, password, "1");
        final String loginResultJson = RequestPage(
                "PwasAdmin/PwasAdmin-pdalogin.action", param);

        // Only this call checks for an empty reply before parsing; the other calls hand the text
        // straight to ResponseJsonItem.
        if (!StringUtils.isNullOrEmpty(loginResultJson)) {
            final ResponseJsonItem resultItem = new ResponseJsonItem(
                    loginResultJson);
            if (resultItem.getBoolean(KEYSUCCESS)) {
                // On success the reply must carry a "user" object; its fields are read with
                // optString, so missing ones become empty strings.
                final JSONObject userJson = resultItem.getJSONObject("user");
                final UserModel user = new UserModel();
                // The user id comes from the argument, while the admin id, name and code come from
                // the reply.
                user.setUserId(userId);
                user.setUserName(userJson.optString("adminname"));
                user.setBgAdminId(userJson.optString("bgadminid"));
                user.setBgCode(userJson.optString("bgcode"));

                responseResult.setResultObj(user);
                responseResult.setSuccess(true);
            } else {
                responseResult.setSuccess(false);
            }
        } else {
            // Success is not set on this branch, only the error flag.
            responseResult.setHadError(true);
        }
        return responseResult;
    }

    /**
     * Fetches one page of cases from the confirm-list action for this admin; the returned total is
     * the server's "count", not the size of this page.
     */
    public ResponseResult<List<CaseModel>> getProblemCheckList(
            String bgAdminId, int pageNow, int pageSize) throws Exception {
        final ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
        final List<CaseModel> caseList = new ArrayList<CaseModel>();

        // Page number and size travel as decimal text under the "page." prefixed names that the
        // three case-list actions share.
        final String postString = formatReqParam(new String[]{
                        "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId,
                Integer.toString(pageNow), Integer.toString(pageSize));
        final String resultJson = RequestPage(
                "pwasCase/Case-confirmList.action", postString);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        // A reply that says success but has no usable "count" is treated as a failure, so a
        // successful result always carries both a total and a list.
        if (resultItem.getBoolean(KEYSUCCESS)
                && !resultItem.isNull("count")) {
            final JSONArray arr = resultItem.getJSONArray("list");
            arr.length();
            // The total is read before the entries, so a reply whose "count" is not an int fails
            // before any model is built.
            final int allCount = resultItem.getInt("count");

            // Entries are appended in reply order; an empty "list" gives an empty list that is
            // still marked successful.
            for (int index = 0; index < arr.length(); index++) {
                final JSONObject caseObj = arr.getJSONObject(index);
                final CaseModel caseModel = new CaseModel();
                getCaseValue(caseObj, caseModel);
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
     * Same request and mapping as getProblemCheckList, sent to the check-list action instead of
     * the confirm list.
     */
    public ResponseResult<List<CaseModel>> getProblemReCheckList(
            String bgAdminId, int pageNow, int pageSize) throws Exception {
        final ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
        final List<CaseModel> caseList = new ArrayList<CaseModel>();

        final String param = formatReqParam(new String[]{
                        "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId,
                Integer.toString(pageNow), Integer.toString(pageSize));
        // Only the action path differs from the confirm list; the body uses the same three field
        // names.
        final String resultJson = RequestPage(
                "pwasCase/Case-checkList.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)
                && !resultItem.isNull("count")) {
            final JSONArray arr = resultItem.getJSONArray("list");
            arr.length();
            final int allCount = resultItem.getInt("count");

            for (int index = 0; index < arr.length(); index++) {
                final JSONObject caseObj = arr.getJSONObject(index);
                final CaseModel caseModel = new CaseModel();
                getCaseValue(caseObj, caseModel);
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
     * Searches cases with filters plus paging; every filter is sent even when blank, as "name="
     * with no value, per formatReqParam.
     */
    public ResponseResult<List<CaseModel>> getProblemHistoryList(
            String bgAdminId, String statusId, String caseTypeId,
            String caseLClassId, String caseSClassId, String caseModuleId,
            String uploadDate, String endDate, int pageNow, int pageSize,
            String qtype) throws Exception {
        final ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
        final List<CaseModel> caseList = new ArrayList<CaseModel>();

        // Ten names pair with ten values in order, so uploadDate goes out as "startdate" and
        // endDate as "enddate"; qtype is not among them.
        final String param = formatReqParam(new String[]{
                        "bgadminid.id", "casestateid.id", "eorc.id",
                        "eventtypeone.id", "eventtypetwo.id", "bgcode.id",
                        "startdate", "enddate", "page.pageNo", "page.pageSize"},
                bgAdminId, statusId, caseTypeId, caseLClassId, caseSClassId,
                caseModuleId, uploadDate, endDate, Integer.toString(pageNow),
                Integer.toString(pageSize));
        final String resultJson = RequestPage(
                "pwasCase/Case-pdacaselist.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        // Same success rule as the other list calls: the flag must be true and "count" must not be
        // null.
        if (resultItem.getBoolean(KEYSUCCESS)
                && !resultItem.isNull("count")) {
            final JSONArray arr = resultItem.getJSONArray("list");
            arr.length();
            final int allCount = resultItem.getInt("count");

            for (int index = 0; index < arr.length(); index++) {
                final JSONObject caseObj = arr.getJSONObject(index);
                final CaseModel caseModel = new CaseModel();
                getCaseValue(caseObj, caseModel);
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
     * Fetches one page of short messages; each entry maps "sender" to author and "senderDate" to
     * publish time, using optString so missing fields become empty strings.
     */
    public ResponseResult<List<MessageModel>> getMessageList(String bgAdminId,
                                                             int pageNow, int pageSize) throws Exception {
        final ResponseResult<List<MessageModel>> responseResult = new ResponseResult<List<MessageModel>>();
        final List<MessageModel> result = new ArrayList<MessageModel>();

        final String postString = formatReqParam(new String[]{
                        "bgadminid.id", "page.pageNo", "page.pageSize"}, bgAdminId,
                Integer.toString(pageNow), Integer.toString(pageSize));
        final String resultJson = RequestPage(
                "pwasCase/Case-getShortMsg.action", postString);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        // Success and a non-null "count" are both needed before the entries are read.
        if (resultItem.getBoolean(KEYSUCCESS)
                && !resultItem.isNull("count")) {
            final JSONArray arr = resultItem.getJSONArray("list");
            arr.length();
            final int allCount = resultItem.getInt("count");

            for (int index = 0; index < arr.length(); index++) {
                final JSONObject messageObj = arr.getJSONObject(index);
                final MessageModel messageModel = new MessageModel();

                messageModel.setId(messageObj.optString("id"));
                messageModel.setAuthor(messageObj.optString("sender"));
                messageModel.setPublishTime(messageObj.optString("senderDate"));
                messageModel.setTitle(messageObj.optString("title"));
                messageModel.setContent(messageObj.optString("content"));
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
     * Downloads three raw replies one after another and returns them in a three-slot array: case
     * types, case states and modules, in that order. No body is sent, and each reply is kept as
     * text rather than parsed here.
     */
    public ResponseResult<String[]> startDataSync(DownLoadingProgress downLoadingProgress)
            throws Exception, JSONException {
        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        // The array is allocated up front so slots can be filled as each download succeeds; slots
        // for skipped steps stay null.
        responseResult.setResultObj(new String[3]);

        // Each step passes its own HandlerStatus value so the progress listener can tell the three
        // downloads apart.
        String caseTypeResultXml = RequestPage(
                "PwasAdmin/PwasAdmin-pdacasetype.action", null,
                downLoadingProgress, HandlerStatus.SYNC_CASETYPEXML);
        // An empty reply marks the whole sync as failed.
        if (!StringUtils.isNullOrEmpty(caseTypeResultXml)) {
            responseResult.setSuccess(true);
            responseResult.getResultObj()[0] = caseTypeResultXml;
        } else {
            responseResult.setSuccess(false);
        }

        // Each later step runs only if the previous one succeeded, so one empty reply stops the
        // chain. Example: if the state list comes back empty, slot 0 is filled, slot 1 stays null,
        // the module list is never requested, and success is false.
        if (responseResult.isSuccess()) {
            String statusResultXml = RequestPage(
                    "PwasAdmin/PwasAdmin-casestateidList.action", null,
                    downLoadingProgress, HandlerStatus.SYNC_CASESTATUSXML);
            if (!StringUtils.isNullOrEmpty(statusResultXml)) {
                responseResult.setSuccess(true);
                responseResult.getResultObj()[1] = statusResultXml;
            } else {
                responseResult.setSuccess(false);
            }
        }

        if (responseResult.isSuccess()) {
            final String caseModuleResultXml = RequestPage(
                    "PwasAdmin/PwasAdmin-bgAllList.action", null,
                    downLoadingProgress, HandlerStatus.SYNC_CASEMODULEXML);
            if (!StringUtils.isNullOrEmpty(caseModuleResultXml)) {
                responseResult.setSuccess(true);
                responseResult.getResultObj()[2] = caseModuleResultXml;
            } else {
                responseResult.setSuccess(false);
            }
        }
        // Success reflects the last step attempted, which is true only when all three replies were
        // non-empty.
        return responseResult;
    }

    public ResponseResult<List<MessageModel>> getMessageCountAndTop(
            String bgAdminId) throws Exception,
            JSONException {

        // Asks for page 1 with page size 0, so the caller relies on the total from "count"; the
        // list holds whatever entries the server returns for that request.
        final ResponseResult<List<MessageModel>> responseResult = getMessageList(
                bgAdminId, 1, 0);
        return responseResult;
    }

    /**
     * Adds the totals of the confirm list and the check list into one count. Both lists are
     * requested with page 1 and page size 0, and only their totals are used.
     */
    public ResponseResult<List<CaseModel>> getTaskCountAndTop(String bgAdminId)
            throws Exception {

        final ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
        // The check list is requested only after the confirm list succeeds, so a failure makes at
        // most one request.
        final ResponseResult<List<CaseModel>> resultCheck = getProblemCheckList(
                bgAdminId, 1, 0);
        if (resultCheck.isSuccess()) {
            // If either request fails, nothing is set on the returned result: no success flag and
            // no count.
            final ResponseResult<List<CaseModel>> resultReCheck = getProblemReCheckList(
                    bgAdminId, 1, 0);
            if (resultReCheck.isSuccess()) {
                responseResult.setSuccess(true);
                // Example: totals of 3 and 5 give an all-count of 8.
                responseResult.setAllCount(resultCheck.getAllCount()
                        + resultReCheck.getAllCount());
            }
        }
        return responseResult;
    }

    /**
     * Submits a new case and returns the two ids from the reply's "caseIds" object as {pictureId,
     * eventId}.
     */
    public ResponseResult<String[]> inputNewCase(String bgAdminId,
                                                 String caseTypeId, String caseLClassId, String caseSClassId,
                                                 String caseModuleId, String caseAddress, String caseSituation,
                                                 String longitude, String latitude, String partNum, String gridNum,
                                                 String deptId, String type) throws Exception {

        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        // Twelve names pair with the first twelve arguments in order, so partNum goes out as
        // "objcode", gridNum as "gridid" and deptId as "deptId"; type is not among the values.
        final String param = formatReqParam(new String[]{
                        "bgadminid.id", "eorc.id", "eventtypeone.id",
                        "eventtypetwo.id", "bgcode.id", "fieldintro",
                        "description", "mposl", "mposb",
                        "objcode", "gridid", "deptId"}, bgAdminId, caseTypeId,
                caseLClassId, caseSClassId, caseModuleId, caseAddress,
                caseSituation, longitude, latitude,
                partNum, gridNum, deptId);
        final String resultJson = RequestPage(
                "pwasCase/pwasCase-pdasave.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        // On success both ids are read with getString, which throws JSONException if "pictureId"
        // or "eventId" is missing, instead of returning a partial array.
        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject idObj = resultItem.getJSONObject("caseIds");
            responseResult.setSuccess(true);
            // The array order is fixed: index 0 is pictureId and index 1 is eventId; the other
            // submit calls use the same order.
            responseResult.setResultObj(new String[]{
                    idObj.getString("pictureId"), idObj.getString("eventId")});
        } else {
            responseResult.setSuccess(false);
        }
        return responseResult;
    }

    /**
     * Sends a confirmation of an existing case and returns its {pictureId, eventId} pair, the same
     * as inputNewCase.
     */
    public ResponseResult<String[]> checkCase(String bgAdminId,
                                              String caseId, String caseTypeId, String caseLClassId,
                                              String caseSClassId, String caseModuleId, String caseStatusId,
                                              String caseAddress, String caseSituation, String caseLongitude,
                                              String caseLatitude, String gridNum) throws Exception,
            JSONException {
        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        // The body order differs from the parameter order: bgAdminId goes out as "confirmid.id"
        // and the case id goes last as "id", so each value must stay aligned with its name.
        final String param = formatReqParam(new String[]{
                        "eorc.id", "eventtypeone.id", "eventtypetwo.id",
                        "bgcode.id", "gridid", "confirmid.id",
                        "casestateid.id", "description", "fieldintro", "mposl",
                        "mposb", "id"}, caseTypeId, caseLClassId, caseSClassId,
                caseModuleId, gridNum, bgAdminId, caseStatusId, caseSituation,
                caseAddress, caseLongitude, caseLatitude, caseId);
        final String resultJson = RequestPage(
                "pwasCase/Case-pdaconfirmCase.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject idObj = resultItem.getJSONObject("caseIds");
            responseResult.setSuccess(true);
            responseResult.setResultObj(new String[]{
                    idObj.getString("pictureId"), idObj.getString("eventId")});
        } else {
            responseResult.setSuccess(false);
        }
        return responseResult;
    }

    /**
     * Sends a check decision for a case, with the admin as "checkid.id" and the jbpmid as
     * "taskprocess", and returns the {pictureId, eventId} pair.
     */
    public ResponseResult<String[]> reCheckCase(String caseId, String bgAdminId,
                                                String caseStatusId, String caseSituation, String jbpmid)
            throws Exception {
        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        final String param = formatReqParam(new String[]{"id", "checkid.id",
                        "casestateid.id", "checkdesc", "taskprocess"}, caseId,
                bgAdminId, caseStatusId, caseSituation, jbpmid);
        final String resultJson = RequestPage(
                "pwasCase/Case-pdacheckCase.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject idObj = resultItem.getJSONObject("caseIds");
            responseResult.setSuccess(true);
            responseResult.setResultObj(new String[]{
                    idObj.getString("pictureId"), idObj.getString("eventId")});
        } else {
            responseResult.setSuccess(false);
        }
        return responseResult;
    }

    /**
     * Reports one position fix and returns only the reply's success flag. The admin id goes out as
     * "id", and isInPost is sent as decimal text.
     */
    public boolean reportGpsPosition(String phoneNumber, String longitude,
                                     String latitude, String bgAdminId, int isInPost) throws Exception {
        boolean reportResult = false;
        final String param = formatReqParam(new String[]{"mposl", "mposb",
                "id", "isInPost"}, longitude, latitude, bgAdminId,
                Integer.toString(isInPost));
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-gisapos.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);
        // The result is just the success flag; no other reply field is read.
        if (resultItem.getBoolean(KEYSUCCESS)) {
            reportResult = true;
        } else {
            reportResult = false;
        }
        return reportResult;
    }

    /**
     * Ends the session for this admin id; the result carries only the success flag and no value.
     */
    public ResponseResult<String> logout(String bgAdminId) throws Exception {
        final ResponseResult<String> result = new ResponseResult<String>();
        final String param = formatReqParam(new String[]{"id"}, bgAdminId);
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-pdaloginout.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Fetches the attachments of a case and decodes each one's content from Base64 into bytes.
     */
    public ResponseResult<List<CaseAttach>> getCaseAttach(String caseId,
                                                          String type) throws Exception {
        final ResponseResult<List<CaseAttach>> result = new ResponseResult<List<CaseAttach>>();
        final List<CaseAttach> attachList = new ArrayList<CaseAttach>();
        final String param = formatReqParam(new String[]{"id", "type"}, caseId,
                type);
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-imageshow.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONArray arr = resultItem.getJSONArray("list");
            for (int index = 0; index < arr.length(); index++) {
                final JSONObject imageObj = arr.getJSONObject(index);
                final CaseAttach attach = new CaseAttach();
                // The type is matched without regard to case or surrounding spaces, so " Audio "
                // counts as audio and every other value counts as an image. getString throws if
                // "imagetype" is missing.
                attach.setAttachType("audio".equals(imageObj.getString(
                        "imagetype").toLowerCase().trim()) ? CaseAttach.CaseAttachType.Audio
                        : CaseAttach.CaseAttachType.Image);
                attach.setIdCase(imageObj.optString("idcase"));
                attach.setId(imageObj.optString("id"));
                attach.setAttachName(imageObj.optString("imagename"));
                // Flag 0 is Base64.DEFAULT; "imageByte" is read with getString, so an entry
                // without it throws instead of giving an empty attachment.
                attach.setAttachContent(Base64.decode(
                        imageObj.getString("imageByte"), 0));
                attachList.add(attach);
            }
            result.setSuccess(true);
            result.setResultObj(attachList);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    @Override
    public ResponseResult<String> getBarCode() throws Exception {
        final ResponseResult<String> result = new ResponseResult<String>();
        final String param = formatReqParam(new String[]{"configType"}, "CG");
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-getBarCode.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            result.setSuccess(true);
            result.setResultObj(resultItem.optString("barCodePath"));
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Asks for an audio file path of a case; on success "audioPath" is returned as text, empty if
     * the field is missing.
     */
    public ResponseResult<String> getCaseAudio(String caseId, String type)
            throws Exception {
        final ResponseResult<String> result = new ResponseResult<String>();
        final String param = formatReqParam(new String[]{"id", "type"}, caseId,
                type);
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-getFileName.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            result.setSuccess(true);
            result.setResultObj(resultItem.optString("audioPath"));
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Builds a map from each finished-task type in the reply to its count.
     */
    public ResponseResult<Map<String, Integer>> getTodayFinish(String bgAdminId)
            throws Exception {
        final ResponseResult<Map<String, Integer>> result = new ResponseResult<Map<String, Integer>>();

        final Map<String, Integer> resultObj = new HashMap<String, Integer>();
        final String param = formatReqParam(new String[]{"bgadminid.id"},
                bgAdminId);
        final String resultJson = RequestPage(
                "pwasCase/Case-getTodayTask.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONArray arr = resultItem.getJSONArray("list");
            for (int index = 0; index < arr.length(); index++) {
                final JSONObject finishedObj = arr.getJSONObject(index);
                // Both fields are read as text, so a missing "type" becomes the key "" and a
                // missing "num" goes to the parse below.
                final String type = finishedObj.optString("type");
                final String numStr = finishedObj.optString("num");
                int num = 0;
                // A count that is not a decimal integer, including an empty string, becomes 0
                // instead of failing the call.
                try {
                    num = Integer.parseInt(numStr);
                } catch (final Exception e) {
                }
                // Entries with the same type overwrite earlier ones, so the last entry's count
                // wins.
                resultObj.put(type, num);
            }
            result.setSuccess(true);
            result.setResultObj(resultObj);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Marks a message as read and ignores the reply; any failure is printed and swallowed, so this
     * call never throws.
     */
    public void updateMessageReadState(String messageId) {
        try {
            final String postString = formatReqParam(new String[]{"msgId"},
                    messageId);
            RequestPage("pwasCase/Case-viewMsg.action", postString);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether a configuration newer than nowConfigVersion exists and builds a CgtConfig from
     * the reply's "config" object.
     */
    @Override
    public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion)
            throws Exception {
        final ResponseResult<CgtConfig> result = new ResponseResult<CgtConfig>();
        // The version is sent as decimal text, for example 7 becomes "7".
        final String param = formatReqParam(new String[]{"configVersion"},
                nowConfigVersion + "");
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-checkNewConfig.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            // Each field is copied only when it is not blank, so absent or blank fields keep
            // whatever value a new CgtConfig starts with.
            final JSONObject configObj = resultItem.getJSONObject("config");

            final CgtConfig config = new CgtConfig();
            String configVersion = configObj.optString("configversion");
            if (StringUtils.isNotBlank(configVersion)) {
                // Numeric fields go through Integer.parseInt, so a non-blank value that is not an
                // integer throws NumberFormatException to the caller instead of being skipped.
                config.setNowConfigVersion(Integer.parseInt(configVersion));
            }
            String uploadimagelengthText = configObj.optString("uploadimagelength");
            if (StringUtils.isNotBlank(uploadimagelengthText)) {
                config.setUploadImageLength(Integer.parseInt(uploadimagelengthText));
            }
            String msgtaskrequestseparateText = configObj.optString("msgtaskrequestseparate");
            if (StringUtils.isNotBlank(msgtaskrequestseparateText)) {
                config.setMsgTaskRequestSeparate(Integer.parseInt(msgtaskrequestseparateText));
            }
            String dutygridlayerindexText = configObj.optString("dutygridlayerindex");
            if (StringUtils.isNotBlank(dutygridlayerindexText)) {
                // The layer index fields are stored as text without parsing.
                config.setDutyGridLayerIndex(dutygridlayerindexText);
            }
            String partlayerindexText = configObj.optString("partlayerindex");
            if (StringUtils.isNotBlank(partlayerindexText)) {
                config.setPartLayerIndex(partlayerindexText);
            }
            String gridlayerindexText = configObj.optString("gridlayerindex");
            if (StringUtils.isNotBlank(gridlayerindexText)) {
                config.setGridLayerIndex(gridlayerindexText);
            }
            String requesturlText = configObj.optString("requesturl");
            if (StringUtils.isNotBlank(requesturlText)) {
                config.setRequestUrl(requesturlText);
            }
            String picturesubmiturlText = configObj.optString("picturesubmiturl");
            if (StringUtils.isNotBlank(picturesubmiturlText)) {
                config.setPictureSubmitUrl(picturesubmiturlText);
            }
            String mapserviceurlText = configObj.optString("mapserviceurl");
            if (StringUtils.isNotBlank(mapserviceurlText)) {
                config.setMapServiceUrl(mapserviceurlText);
            }
            // This value becomes the encoding formatReqParam uses once this config is put into the
            // application configuration.
            String uploadencodingText = configObj.optString("uploadencoding");
            if (StringUtils.isNotBlank(uploadencodingText)) {
                config.setUploadEncoding(uploadencodingText);
            }
            String typeconfigencodingText = configObj.optString("typeconfigencoding");
            if (StringUtils.isNotBlank(typeconfigencodingText)) {
                config.setTypeConfigEncoding(typeconfigencodingText);
            }
            String gpsreporttimerText = configObj.optString("gpsreporttimer");
            if (StringUtils.isNotBlank(gpsreporttimerText)) {
                config.setGpsReportTimer(Integer.parseInt(gpsreporttimerText));
            }
            String gpsreportlengthText = configObj.optString("gpsreportlength");
            if (StringUtils.isNotBlank(gpsreportlengthText)) {
                config.setGpsReportLength(Integer.parseInt(gpsreportlengthText));
            }
            String pagesizeText = configObj.optString("pagesize");
            if (StringUtils.isNotBlank(pagesizeText)) {
                config.setPageSize(Integer.parseInt(pagesizeText));
            }

            result.setSuccess(true);
            result.setResultObj(config);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Asks whether a newer package than versionCode exists and returns its details as text in a
     * four-slot array.
     */
    @Override
    public ResponseResult<String[]> checkAndGetNewPackage(int versionCode)
            throws Exception {
        final ResponseResult<String[]> result = new ResponseResult<String[]>();
        final String param = formatReqParam(new String[]{"packageVersion"}, versionCode + "");
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-checkNewPackage.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject packageObj = resultItem.getJSONObject("package");

            // Slot order: 0 version code, 1 id, 2 version name, 3 package name; a blank or missing
            // field leaves its slot null.
            final String resultObjs[] = new String[4];
            String versioncodeText = packageObj.optString(
                    "versioncode");
            if (StringUtils.isNotBlank(versioncodeText)) {
                resultObjs[0] = versioncodeText;
            }
            String idText = packageObj.optString(
                    "id");
            if (StringUtils.isNotBlank(idText)) {
                resultObjs[1] = idText;
            }
            String versionnameText = packageObj.optString(
                    "versionname");
            if (StringUtils.isNotBlank(versionnameText)) {
                resultObjs[2] = versionnameText;
            }
            String packagenameText = packageObj.optString(
                    "packagename");
            if (StringUtils.isNotBlank(packagenameText)) {
                resultObjs[3] = packagenameText;
            }
            result.setSuccess(true);
            result.setResultObj(resultObjs);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Submits a report with an explicit reporttype instead of a case type id, and returns the
     * {pictureId, eventId} pair from "caseIds".
     */
    @Override
    public ResponseResult<String[]> inputDepart(String bgAdminId,
                                                String reporttype, String caseLClassId, String caseSClassId,
                                                String caseModuleId, String caseAddress, String caseSituation,
                                                String longitude, String latitude, String partNum, String gridNum)
            throws Exception {
        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        // Eleven names pair with the eleven arguments in order; partNum goes out as "objcode" and
        // gridNum as "gridid".
        final String param = formatReqParam(new String[]{
                        "bgadminid.id", "reporttype", "eventtypeone.id",
                        "eventtypetwo.id", "bgcode.id", "fieldintro",
                        "description", "mposl", "mposb", "objcode", "gridid"},
                bgAdminId, reporttype, caseLClassId, caseSClassId,
                caseModuleId, caseAddress, caseSituation, longitude, latitude,
                partNum, gridNum);
        final String resultJson = RequestPage(
                "pwasCase/Depart-pdaDepartSave.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject idObj = resultItem.getJSONObject("caseIds");
            responseResult.setSuccess(true);
            responseResult.setResultObj(new String[]{
                    idObj.getString("pictureId"), idObj.getString("eventId")});
        } else {
            responseResult.setSuccess(false);
        }
        return responseResult;
    }

    /**
     * Submits a task reply, linking it through id sent as "taskId.id" and streetId as
     * "streetId.id", and returns the {pictureId, eventId} pair.
     */
    @Override
    public ResponseResult<String[]> inputTask(String bgAdminId,
                                              String caseTypeId, String caseLClassId, String caseSClassId,
                                              String caseModuleId, String caseAddress, String caseSituation,
                                              String longitude, String latitude, String gridNum, String id,
                                              String dealTypeId, String streetId) throws Exception {
        final ResponseResult<String[]> responseResult = new ResponseResult<String[]>();
        // Thirteen names pair with the thirteen arguments in order, with dealTypeId going out as
        // "dealType".
        final String param = formatReqParam(new String[]{
                        "bgadminid.id", "eorc.id", "eventtypeone.id",
                        "eventtypetwo.id", "bgcode.id", "fieldintro",
                        "description", "mposl", "mposb", "gridid",
                        "taskId.id", "dealType", "streetId.id"}, bgAdminId,
                caseTypeId, caseLClassId, caseSClassId, caseModuleId,
                caseAddress, caseSituation, longitude, latitude, gridNum, id,
                dealTypeId, streetId);
        final String resultJson = RequestPage(
                "pwasCase/ZxpcTaskReply-replySave.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)) {
            final JSONObject idObj = resultItem.getJSONObject("caseIds");
            responseResult.setSuccess(true);
            responseResult.setResultObj(new String[]{
                    idObj.getString("pictureId"), idObj.getString("eventId")});
        } else {
            responseResult.setSuccess(false);
        }
        return responseResult;
    }

    /**
     * Fetches one page of tasks and maps each onto a CaseModel with its own field names, not
     * through getCaseValue.
     */
    @Override
    public ResponseResult<List<CaseModel>> getZxpcListList(String bgAdminId,
                                                           int pageNow, int pageSize) throws Exception {
        final ResponseResult<List<CaseModel>> responseResult = new ResponseResult<List<CaseModel>>();
        final List<CaseModel> caseList = new ArrayList<CaseModel>();

        // This action takes plain field names without the "page." prefix the case lists use.
        final String postString = formatReqParam(new String[]{
                        "bgAdminId", "pageNo", "pageSize"}, bgAdminId,
                Integer.toString(pageNow), Integer.toString(pageSize));
        final String resultJson = RequestPage(
                "pwasCase/Case-taskNextList.action", postString);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        if (resultItem.getBoolean(KEYSUCCESS)
                && !resultItem.isNull("count")) {
            final JSONArray arr = resultItem.getJSONArray("list");
            final int allCount = resultItem.getInt("count");

            for (int index = 0; index < arr.length(); index++) {
                final JSONObject taskObj = arr.getJSONObject(index);
                final CaseModel caseModel = new CaseModel();
                caseModel.setId(taskObj.optString("id"));
                // The task's "name" is stored as the case id, and "begintime"/"endtime" as start
                // and end times.
                caseModel.setCaseId(taskObj.optString("name"));
                caseModel.setStartTime(taskObj.optString("begintime"));
                caseModel.setEndTime(taskObj.optString("endtime"));
                caseModel.setCaseSituation(taskObj.optString("description"));
                caseModel.setCaseTypeId(taskObj.optString("eorc"));
                caseModel.setCaseTypeName(taskObj.optString("eorcName"));
                caseModel.setCaseLClassId(taskObj.optString("bigtypeId"));
                caseModel.setCaseLClassName(taskObj.optString("bigtypeName"));
                caseModel.setCaseSClassId(taskObj.optString("smalltypeId"));
                caseModel.setCaseSClassName(taskObj.optString("smalltypeName"));
                // Community id and name fill the module fields, and "state" fills the status id.
                caseModel.setCaseModuleId(taskObj.optString("communityId"));
                caseModel.setCaseModuleName(taskObj.optString("communityName"));
                caseModel.setCaseStatusId(taskObj.optString("state"));
                caseModel.setStreetId(taskObj.optString("streetId"));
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
     * Changes a password with a fixed userType of "CG"; the result separates three outcomes.
     */
    @Override
    public ResponseResult<String> updatePassword(String adminId,
                                                 String oldPassword, String newPassword) throws Exception {
        final ResponseResult<String> result = new ResponseResult<String>();
        final String param = formatReqParam(new String[]{"adminId",
                        "oldPassword", "newPassword", "userType"}, adminId,
                oldPassword, newPassword, "CG");
        final String resultJson = RequestPage(
                "PwasAdmin/PwasAdmin-updatePassword.action", param);
        final ResponseJsonItem resultItem = new ResponseJsonItem(resultJson);

        // A true flag means success; otherwise a "checkinfo" of "-1" sets hadError and leaves
        // success unset, and any other reply sets success to false.
        if (resultItem.getBoolean(KEYSUCCESS)) {
            result.setSuccess(true);
        } else if ("-1".equals(resultItem.optString("checkinfo"))) {
            result.setHadError(true);
        } else {
            result.setSuccess(false);
        }
        return result;
    }
}
