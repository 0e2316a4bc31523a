/*
 * Contract for the server back end. Most methods return a ResponseResult wrapping a typed payload.
 * Three are exceptions: updateMessageReadState returns nothing, and reportGpsPosition and
 * SubmitBytes return a bare boolean. Request loads an implementation by a class name read from
 * configuration, then forwards its own methods here. Several of those calls pass differently named
 * arguments in the same positions, so parameter order in this interface decides what an
 * implementation receives. The paged list methods take a page number and a page size.
 */
package com.fenbenix.cgt.request;

import com.fenbenix.cgt.model.CaseAttach;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.util.List;
import java.util.Map;

public interface IRequestFormat {
    public abstract ResponseResult<UserModel> login(String userId, String password) throws Exception;

    public abstract ResponseResult<String> logout(String userId) throws Exception;

    /**
     * nowPage and pageSize pick one page of results; the same pair recurs in the re-check, zxpc,
     * history and message list methods.
     */
    public abstract ResponseResult<List<CaseModel>> getProblemCheckList(String userId, int nowPage, int pageSize) throws Exception;

    public abstract ResponseResult<List<CaseModel>> getProblemReCheckList(String userId, int nowPage, int pageSize) throws Exception;

    public abstract ResponseResult<List<CaseModel>> getZxpcListList(String userId, int nowPage, int pageSize) throws Exception;

    /**
     * The nine filters are passed as strings, while paging stays int, with qtype placed after the
     * paging pair. Request.getProblemHistoryList forwards its eleven arguments in this exact
     * order.
     */
    public abstract ResponseResult<List<CaseModel>> getProblemHistoryList(String userId, String endTime, String probType,
                                                                          String problemStatus, String maxType,
                                                                          String minType, String projRange,
                                                                          String streetName, int nowPage, int pageSize, String qtype)
            throws Exception;

    public abstract ResponseResult<List<MessageModel>> getMessageList(String userId, int nowPage, int pageSize) throws Exception;

    /**
     * DownLoadingProgress is abstract, so a caller must pass a subclass that implements
     * onProgressUpdate. Request hands the object to the implementation unchanged.
     */
    public abstract ResponseResult<String[]> startDataSync(DownLoadingProgress downLoadingProgress) throws Exception;

    public abstract ResponseResult<List<MessageModel>> getMessageCountAndTop(String userId) throws Exception;

    public abstract ResponseResult<List<CaseModel>> getTaskCountAndTop(String userId) throws Exception;

    public abstract ResponseResult<String[]> inputNewCase(String userId,String casetype,String name, String phoneNo,
                                                          String caseStatus, String fuhao, String streetId, String caseAddress,
                                                          String caseSituation, String longitude, String latitude,String deptId,String reporttype)
            throws Exception ;

    public abstract ResponseResult<String[]> inputDepart(String userId,String casetype, String streetId, String caseAddress,
                                                         String startDate, String endDate, String caseSituation,
                                                         String longitude, String latitude,String name,String tel)
            throws Exception ;

    public abstract ResponseResult<String[]> inputTask(String userId, String casetype, String name,String fuhao,String qhcode,
                                                       String caseAddress, String caseStatusId, String remark,
                                                       String remak, String streetName, String ldjlId,String unitName,String managerId)
            throws Exception;

    public abstract ResponseResult<String[]> checkCase(String id, String controlStatus, String controlId, String fenghongId,
                                            String regionId, String caseType, String caseName, String caseAddress,
                                            String caseSituation, String longitude, String latitude,String qhcode)
            throws Exception ;

    public abstract ResponseResult<String[]> reCheckCase(String id, String userId,
                                              String caseStatus, String clyj,String longJbpmid) throws Exception ;

    public abstract ResponseResult<List<CaseAttach>> getCaseAttach(String longJbpmid, String adminId)
            throws Exception ;

    public abstract ResponseResult<String> getCaseAudio(String filePath, String fileName) throws Exception;

    public abstract ResponseResult<Map<String, Integer>> getTodayFinish(String adminId) throws Exception;

    /**
     * This is the only method with neither a result nor a throws clause, so an implementation
     * cannot throw checked exceptions from it.
     */
    public abstract void updateMessageReadState(String messageId);

    /**
     * Takes the version number of the configuration the caller holds now; checkAndGetNewPackage
     * likewise takes the installed version code.
     */
    public abstract ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws Exception;

    public abstract ResponseResult<String> getBarCode() throws Exception;

    public abstract ResponseResult<String> updatePassword(String userTel,String oldPassword, String newPassword)
            throws Exception;

    public abstract ResponseResult<String[]> checkAndGetNewPackage(int nowVersionCode) throws Exception;

    /**
     * Request passes its own userTel argument into yhbh and its isInPost argument into flag.
     */
    public abstract boolean reportGpsPosition(String phoneNumber,String longitude, String latitude,String yhbh,int flag) throws Exception ;

    /**
     * Request calls this for every media upload. srcImageUrl gets a fully built upload URL,
     * fileExtension gets a name such as audio.wav, and buffer gets the whole file. Index is 0 for
     * audio and video, and the caller's index for images.
     */
    public abstract boolean SubmitBytes(int index,String srcImageUrl, String fileExtension, byte[] buffer) throws Exception;
}
