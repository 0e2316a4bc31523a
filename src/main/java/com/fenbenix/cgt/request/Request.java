/*
 * Single entry point for server calls and local case media. Network methods delegate to an
 * IRequestFormat implementation chosen by reflection when the object is built, and getRequest
 * shares one lazily created instance. Case media is kept in directories under the config path,
 * named imagecache, audiocache or videocache plus an id. The save methods fill these directories,
 * the getCache methods return paths from them, and the delete methods empty and remove them.
 * Upload methods build a URL from config and send the file bytes through SubmitBytes. Contacts and
 * cached messages are read from local storage rather than through the implementation.
 */
package com.fenbenix.cgt.request;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.fenbenix.cgt.model.CaseAttach;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ContactConfigDB;
import com.fenbenix.cgt.util.config.DbExecuteHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求通过该类转发到各个请求类中
 */
public class Request {
    /**
     * Guards lazy creation so two threads cannot each build and publish a separate instance.
     */
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Stays null until a call to getRequest has constructed an instance successfully.
     */
    private static Request request;

    /**
     * If the constructor throws, request stays null and the exception reaches the caller, so the
     * next call tries again. The implementation is fixed during construction, so a later change to
     * the configured request format does not affect an instance already cached here.
     */
    public static Request getRequest() throws Exception{
        synchronized (INSTANCE_LOCK) {
            if (request == null) {
                request = new Request();
            }
            return request;
        }
    }

    /**
     * Every server method in this class delegates to this object; it is set only in the
     * constructor.
     */
    private IRequestFormat requestFormat;

    /**
     * 构造网络请求对象，通过反射读取配置文件对应相关的类
     * @throws Exception
     */
    public Request() throws Exception{
        try {
            // The configured name is prefixed with this package, so a value N loads
            // com.fenbenix.cgt.request.N. newInstance needs an accessible no-argument constructor.
            // A class that loads but does not implement IRequestFormat fails the cast with a
            // ClassCastException, which the catches below do not handle.
            requestFormat = (IRequestFormat)Class.forName("com.fenbenix.cgt.request."+
                    ApplicationMain.getInstance().getCgtConfig().getNowRequestFormat()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new Exception("无法访问到后台请求的类！");
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new Exception("无法实例化后台请求的类！");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new Exception("找不到后台请求的类！");
        }
    }

    /**
     * 登陆
     * @param userId
     * @param password
     * @return
     * @throws Exception
     */
    public ResponseResult<UserModel> login(String userId, String password) throws Exception {
        // Like the other delegating methods here, this returns the implementation's result as is
        // and lets its exceptions reach the caller.
        return requestFormat.login(userId,password);
    }
    /**
     * 登出
     * @param userId
     * @return
     * @throws Exception
     */
    public ResponseResult<String> logout(String userId) throws Exception {
        return requestFormat.logout(userId);
    }
    /**
     * 获取待审核列表
     * @param userId
     * @param nowPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseModel>> getProblemCheckList(String userId,int nowPage,int pageSize) throws Exception{
        return requestFormat.getProblemCheckList(userId,nowPage,pageSize);
    }
    /**
     * 获取待复核列表
     * @param userId
     * @param nowPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseModel>> getProblemReCheckList(String userId,int nowPage,int pageSize) throws Exception{
        return requestFormat.getProblemReCheckList(userId,nowPage,pageSize);
    }
    /**
     * 获取待执行巡片列表
     * @param userId
     * @param nowPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseModel>> getZxpcList(String userId, int nowPage, int pageSize) throws Exception{
        // The public name getZxpcList maps to the interface method getZxpcListList.
        return requestFormat.getZxpcListList(userId,nowPage,pageSize);
    }
    /**
     * 获取问题历史列表
     * @param userId
     * @param endTime
     * @param probType
     * @param problemStatus
     * @param maxType
     * @param minType
     * @param projRange
     * @param streetName
     * @param nowPage
     * @param pageSize
     * @param qtype
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseModel>> getProblemHistoryList(String userId, String endTime,String probType,
                                                                 String problemStatus,String maxType,
                                                                 String minType, String projRange,
                                                                 String streetName, int nowPage, int pageSize, String qtype) throws Exception{
        // All eleven arguments are forwarded in declaration order, so the two signatures must be
        // kept in step.
        return requestFormat.getProblemHistoryList(userId,endTime,probType,problemStatus,maxType,minType,projRange,streetName,nowPage,pageSize,qtype);
    }
    /**
     * 获取消息列表
     * @param userId
     * @param nowPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ResponseResult<List<MessageModel>> getMessageList(String userId, int nowPage, int pageSize) throws Exception{
        return requestFormat.getMessageList(userId,nowPage,pageSize);
    }
    /**
     * 开始数据同步
     * @param downLoadingProgress
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> startDataSync(DownLoadingProgress downLoadingProgress) throws Exception{
        // The callback object is passed through untouched; this class never calls it itself.
        return requestFormat.startDataSync(downLoadingProgress);
    }

    /**
     * 获取联系人列表
     * @return
     */
    public List<ContactModel> getContactList(){
        // Read from the local ContactConfigDB singleton, not through requestFormat.
        List<ContactModel> result = ContactConfigDB.getInstance().getContactList();
        return result;
    }

    /**
     * 删除联系人
     * @param id
     * @return
     */
    public boolean deleteContact(String id){
        // Returns whatever ContactConfigDB reports for the removal of this id.
        boolean result = ContactConfigDB.getInstance().deleteContact(id);
        return result;
    }

    /**
     * 添加联系人
     * @param name
     * @param number
     * @return
     */
    public boolean addContact(String name,String number){
        // Only the name and the number are set on the model before it is stored.
        ContactModel model = new ContactModel();
        model.setName(name);
        model.setNumber(number);
        boolean result = ContactConfigDB.getInstance().addContact(model);
        return result;
    }
    /**
     * 首页获取消息的条数和最新的消息
     * @param userId
     * @return
     * @throws Exception
     */
    public ResponseResult<List<MessageModel>> getMessageCountAndTop(String userId) throws Exception{
        return requestFormat.getMessageCountAndTop(userId);
    }
    /**
     * 首页获取任务的条数和最新的任务
     * @param userId
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseModel>> getTaskCountAndTop(String userId) throws Exception{
        return requestFormat.getTaskCountAndTop(userId);
    }
    /**
     * 新增问题录入
     * @param bgAdminId
     * @param caseTypeId
     * @param caseLClassId
     * @param caseSClassId
     * @param caseModuleId
     * @param caseAddress
     * @param caseSituation
     * @param longitude
     * @param latitude
     * @param partNum
     * @param gridNum
     * @param deptId
     * @param type
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> inputNewCase(String bgAdminId,String caseTypeId, String caseLClassId, String caseSClassId,
                                   String caseModuleId, String caseAddress,
                                   String caseSituation, String longitude,
                                   String latitude,String partNum,String gridNum,String deptId,String type)
            throws Exception{
        // Forwarding is by position, not by name. caseLClassId, the third argument, fills the
        // interface's name parameter, and partNum and gridNum land in streetId and caseAddress.
        // Only the last two, deptId and type, line up with deptId and reporttype.
        return requestFormat.inputNewCase(bgAdminId,caseTypeId,caseLClassId,caseSClassId,caseModuleId,caseAddress,caseSituation,longitude,latitude,partNum,gridNum,deptId,type);
    }
    /**
     * 部门问题上报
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
    public ResponseResult<String[]> inputDepart(String bgAdminId, String reporttype, String caseLClassId,
                                                String caseSClassId, String caseModuleId, String caseAddress,
                                                String caseSituation, String longitude,String latitude,String partNum,String gridNum)
            throws Exception {
        // By position, reporttype fills casetype, caseLClassId fills streetId, and caseModuleId
        // fills startDate. At the end, partNum and gridNum fill name and tel.
        return requestFormat.inputDepart(bgAdminId, reporttype, caseLClassId, caseSClassId, caseModuleId, caseAddress, caseSituation, longitude, latitude,partNum,gridNum);
    }
    /**
     * 任务录入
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
     * @param id
     * @param dealTypeId
     * @param streetId
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> inputTask(String bgAdminId,String caseTypeId, String caseLClassId,String caseSClassId,
                             String caseModuleId, String caseAddress, String caseSituation,
                             String longitude,String latitude,String gridNum,String id,String dealTypeId,String streetId)
            throws Exception{
        // By position, caseSituation fills caseStatusId and longitude and latitude fill remark and
        // remak. The last four, gridNum, id, dealTypeId and streetId, fill streetName, ldjlId,
        // unitName and managerId.
        return requestFormat.inputTask(bgAdminId,caseTypeId,caseLClassId,caseSClassId,caseModuleId,caseAddress,caseSituation,longitude,latitude,gridNum,id,dealTypeId,streetId);
    }
    /**
     * 问题审核
     * @param bgAdminId
     * @param caseId
     * @param caseTypeId
     * @param caseLClassId
     * @param caseSClassId
     * @param caseModuleId
     * @param caseStatusId
     * @param caseAddress
     * @param caseSituation
     * @param caseLongitude
     * @param caseLatitude
     * @param gridNum
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> checkCase(String bgAdminId, String caseId, String caseTypeId,
                                              String caseLClassId, String caseSClassId, String caseModuleId,
                                              String caseStatusId, String caseAddress, String caseSituation,
                                              String caseLongitude, String caseLatitude, String gridNum)
            throws Exception {
        // By position, bgAdminId fills id, caseId fills controlStatus, and caseStatusId fills
        // caseName. gridNum, the last argument, fills qhcode.
        return requestFormat.checkCase(bgAdminId,caseId,caseTypeId,caseLClassId,caseSClassId,caseModuleId,caseStatusId,caseAddress,caseSituation,caseLongitude,caseLatitude,gridNum);
    }
    /**
     * 问题复核
     * @param userId
     * @param prId
     * @param isThrough
     * @param prInfo
     * @param longJbpmid
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> reCheckCase(String userId,String prId, String isThrough,String prInfo,String longJbpmid)
            throws Exception {
        // The first two arguments swap roles: userId fills the interface's id, and prId fills its
        // userId. isThrough and prInfo become caseStatus and clyj.
        return requestFormat.reCheckCase(userId,prId, isThrough,prInfo,longJbpmid);
    }
    /**
     * 将上传的图片缓存到本地，防止图片丢失
     * @param selectedImages
     * @param userId 缓存目录名
     * @param pcsActInsId 已有缓存目录名，如果是新建，这个值应该是空的
     */
    public void saveImageCache(Bitmap[] selectedImages,String userId,String pcsActInsId){
        // The destination is imagecache plus userId; that parameter serves as the cache directory
        // name.
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("imagecache/"+userId);
        File fileDir=new File(fileDirPath);
        // With an existing cache id, the whole directory is renamed to the userId name, and
        // selectedImages is not written in this branch.
        if(!StringUtils.isNullOrEmpty(pcsActInsId)){
            String cachePath=ApplicationMain.getInstance().getConfigPath("imagecache/"+pcsActInsId);
            File localCacheCase=new File(cachePath);
            localCacheCase.renameTo(fileDir);
            /* 删除目录中缓存的语音文件*/
            String recordFilePath = ApplicationMain.getInstance().getAudioTempPath();
            // The file name is the part of the audio temp path from its first "/" onward.
            // getCacheAudio builds the same name, so this deletes the recording that getCacheAudio
            // would return from the moved directory.
            File saveAudioFile = new File(fileDirPath,recordFilePath.substring(recordFilePath.indexOf("/")));
            if(saveAudioFile.exists()){
                saveAudioFile.delete();
            }
        }else{
            // A new cache gets its directory, with any missing parents, before images are written.
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            // Files are numbered from 1. Three bitmaps become 1.jpg, 2.jpg and 3.jpg, which are
            // the only names getCacheImage looks for.
            int i=1;
            if(selectedImages!=null){
                for(Bitmap bitmap : selectedImages){
                    File imageFile=new File(fileDirPath,Integer.toString(i)+".jpg");
                    try {
                        // A failure on one image is printed and skipped, but i still advances, so
                        // a failure on the second image still saves the third as 3.jpg.
                        imageFile.createNewFile();
                        OutputStream fileOutput=new FileOutputStream(imageFile);
                        try {
                            // Saved as JPEG at quality 80. A null element throws inside the try,
                            // the stream is still closed by the finally, and the catch below
                            // swallows the error.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80,fileOutput);
                            fileOutput.flush();
                        } finally {
                            fileOutput.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }

        }
    }

    /**
     * 保存录音记录
     * @param audioFullName
     * @param userId
     * @throws Exception
     */
    public void saveAudioCache(String audioFullName,String userId) throws Exception {

        // The destination is audiocache plus userId, created with its parents if missing.
        String fileDirPath = ApplicationMain.getInstance().getConfigPath("audiocache/" + userId);
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File audioFile = new File(audioFullName);
        // If the source file does not exist, nothing is copied and no error is raised.
        if (audioFile.exists()) {
            // audioFullName must contain "/", otherwise substring(-1) throws. For a source named
            // tmpAudio.wav in some folder, the copy is saved as audiocache, userId, tmpAudio.wav,
            // the only name getCacheAudioInfo finds.
            File saveFile = new File(fileDirPath, audioFullName.substring(audioFullName.lastIndexOf("/")));
            saveFile.createNewFile();
            // The copy runs in 1024-byte chunks until read returns -1. The nested finally blocks
            // close the output before the input, and any IO exception reaches the caller.
            InputStream in = new FileInputStream(audioFile);
            try {
                OutputStream out = new FileOutputStream(saveFile);
                try {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * 保存录像记录
     * @param videoFullName
     * @param userId
     * @throws Exception
     */
    public void saveVideoCache(String videoFullName,String userId) throws Exception {

        // Same steps as saveAudioCache but under videocache; getCacheVideoInfo finds the copy only
        // if the source was named tmpVideo.mp4.
        String fileDirPath = ApplicationMain.getInstance().getConfigPath("videocache/" + userId);
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Despite its name, this holds the video source file.
        File audioFile = new File(videoFullName);
        if (audioFile.exists()) {
            File saveFile = new File(fileDirPath, videoFullName.substring(videoFullName.lastIndexOf("/")));
            saveFile.createNewFile();
            InputStream in = new FileInputStream(audioFile);
            try {
                OutputStream out = new FileOutputStream(saveFile);
                try {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
    /**
     * 获取语音的储存路径根据pcsActInsId
     * @param pcsActInsId
     * @return
     */
    public String getCacheAudio(String pcsActInsId){
        // Returns an empty string, not null, when nothing is found, unlike getCacheAudioInfo. The
        // lookup is in the image cache directory, where saveImageCache removes the same file.
        String cacheAudioPath="";
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("imagecache/"+pcsActInsId);
        /* 获取语音*/
        String recordFilePath = ApplicationMain.getInstance().getAudioTempPath();
        File saveAudioFile = new File(fileDirPath,recordFilePath.substring(recordFilePath.indexOf("/")));
        if(saveAudioFile.exists()){
            cacheAudioPath=saveAudioFile.getAbsolutePath();
        }
        return cacheAudioPath;
    }
    /**
     * 获取图片的储存路径根据pcsActInsId
     * @param pcsActInsId
     * @return
     */
    public List<String> getCacheImage(String pcsActInsId){
        // Checks only 1.jpg to 3.jpg, in order, and skips missing files. The list holds 0 to 3
        // paths, and it is empty but never null when the directory is absent.
        List<String> cacheImagePathList=new ArrayList<String>();
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("imagecache/"+pcsActInsId);
        File fileDir=new File(fileDirPath);
        if(fileDir.exists()){
            for(int i=1;i<=3;i++){
                File imageFile=new File(fileDirPath,Integer.toString(i)+".jpg");
                if(imageFile.exists()){
                    cacheImagePathList.add(imageFile.getAbsolutePath());
                }
            }
            return cacheImagePathList;
        }else{
            return cacheImagePathList;
        }
    }

    /**
     * 获取语音缓存目录
     * @param pcsActInsId
     * @return
     */
    public String getCacheAudioInfo(String pcsActInsId) {
        // Returns the absolute path of tmpAudio.wav, or null if either the directory or the file
        // is missing.
        String fileDirPath = ApplicationMain.getInstance().getConfigPath("audiocache/" + pcsActInsId);
        File fileDir = new File(fileDirPath);
        if (fileDir.exists()) {

            File imageFile = new File(fileDirPath, "tmpAudio.wav");
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }
        }
        return null;
    }
    /**
     * 获取视频的缓存目录
     * @param pcsActInsId
     * @return
     */
    public String getCacheVideoInfo(String pcsActInsId) {
        // Returns the absolute path of tmpVideo.mp4, or null if either the directory or the file
        // is missing.
        String fileDirPath = ApplicationMain.getInstance().getConfigPath("videocache/" + pcsActInsId);
        File fileDir = new File(fileDirPath);
        if (fileDir.exists()) {

            File imageFile = new File(fileDirPath, "tmpVideo.mp4");
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }
        }
        return null;
    }
    /**
     * 删除本地的缓存图片
     * @param pcsActInsId
     */
    public void deleteCacheImage(String pcsActInsId){
        // Only files directly inside are deleted. A non-empty subdirectory cannot be removed by
        // File.delete, which would also leave this directory in place. A missing directory is a
        // no-op.
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("imagecache/"+pcsActInsId);
        File fileDir=new File(fileDirPath);
        if(fileDir.exists()&&fileDir.isDirectory()){
            if(fileDir.listFiles()!=null){
                for (File fileItem : fileDir.listFiles()) {
                    fileItem.delete();
                }
            }
            fileDir.delete();
        }
    }
    /**
     * 删除本地的缓存语音
     * @param pcsActInsId
     */
    public void deleteCacheAudio(String pcsActInsId){
        // Same removal steps as deleteCacheImage, applied to the audio cache directory.
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("audiocache/"+pcsActInsId);
        File fileDir=new File(fileDirPath);
        if(fileDir.exists()&&fileDir.isDirectory()){
            if(fileDir.listFiles()!=null){
                for (File fileItem : fileDir.listFiles()) {
                    fileItem.delete();
                }
            }
            fileDir.delete();
        }
    }
    /**
     * 删除本地的缓存视频
     * @param pcsActInsId
     */
    public void deleteCacheVideo(String pcsActInsId){
        // Same removal steps as deleteCacheImage, applied to the video cache directory.
        String fileDirPath=ApplicationMain.getInstance().getConfigPath("videocache/"+pcsActInsId);
        File fileDir=new File(fileDirPath);
        if(fileDir.exists()&&fileDir.isDirectory()){
            if(fileDir.listFiles()!=null){
                for (File fileItem : fileDir.listFiles()) {
                    fileItem.delete();
                }
            }
            fileDir.delete();
        }
    }
    /**
     * 将得到的文件上传到服务器上
     * @param audioFilePath
     * @param pictureId
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean submitAudio(String audioFilePath,String pictureId,String userId) throws Exception {
        String imageUploadPath= ApplicationMain.getInstance().getCgtConfig().getPictureSubmitUrl();
        String requestUrl= ApplicationMain.getInstance().getCgtConfig().getRequestUrl();
        // Joins requestUrl and the submit path, then the query string. With R and P as those two,
        // pictureId 12 and userId 7, the result is RP?prochisid=12&imagetype=audio&idcase=7. Note
        // that userId goes into idcase.
        String imageUploadUrl= MessageFormat.format("{0}{1}?prochisid={2}&imagetype=audio&idcase={3}",requestUrl,imageUploadPath,pictureId,userId);
        FileInputStream fileInputStream=new FileInputStream(audioFilePath);
        // The buffer is sized from available() and filled by one read, so the whole file is held
        // in memory.
        byte[] buffer=new byte[fileInputStream.available()];
        fileInputStream.read(buffer);
        fileInputStream.close();
        // The upload name is "audio" plus the extension after the last ".", so tmpAudio.wav
        // becomes audio.wav. A path without "." throws at substring(-1).
        String fileName="audio"+audioFilePath.substring(audioFilePath.lastIndexOf("."));
        // Audio and video always send index 0; only image uploads pass the caller's index.
        return requestFormat.SubmitBytes(0,imageUploadUrl, fileName, buffer);

    }

    /**
     * 将得到的文件上传到服务器上
     * @param audioFilePath
     * @param pictureId
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean submitVideo(String audioFilePath,String pictureId,String userId) throws Exception {
        String imageUploadPath= ApplicationMain.getInstance().getCgtConfig().getPictureSubmitUrl();
        String requestUrl= ApplicationMain.getInstance().getCgtConfig().getRequestUrl();
        // Same as submitAudio with imagetype=video; the parameter named audioFilePath holds the
        // video path.
        String imageUploadUrl= MessageFormat.format("{0}{1}?prochisid={2}&imagetype=video&idcase={3}",requestUrl,imageUploadPath,pictureId,userId);
        FileInputStream fileInputStream=new FileInputStream(audioFilePath);
        byte[] buffer=new byte[fileInputStream.available()];
        fileInputStream.read(buffer);
        fileInputStream.close();
        String fileName="video"+audioFilePath.substring(audioFilePath.lastIndexOf("."));
        return requestFormat.SubmitBytes(0,imageUploadUrl, fileName, buffer);

    }
    /**
     * 将得到的图片上传到服务器上
     * @param imageFilePath
     * @param pictureId
     * @param index
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean submitImage(String imageFilePath,String pictureId,int index,String userId) throws Exception {
        String imageUploadPath= ApplicationMain.getInstance().getCgtConfig().getPictureSubmitUrl();
        String requestUrl= ApplicationMain.getInstance().getCgtConfig().getRequestUrl();
        String imageUploadUrl= MessageFormat.format("{0}{1}?prochisid={2}&imagetype=image&idcase={3}",requestUrl,imageUploadPath,pictureId,userId);
        FileInputStream fileInputStream=new FileInputStream(imageFilePath);
        byte[] buffer=new byte[fileInputStream.available()];
        fileInputStream.read(buffer);
        fileInputStream.close();
        // The extension is taken after the last "." as in submitAudio, so 2.jpg is uploaded as
        // image.jpg.
        String fileName="image"+imageFilePath.substring(imageFilePath.lastIndexOf("."));
        return requestFormat.SubmitBytes(index,imageUploadUrl, fileName, buffer);
    }
    /**
     * 将得到的图片上传到服务器上
     * @param bitmap
     * @param pictureId
     * @param index
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean submitImage(Bitmap bitmap,String pictureId,int index,String userId) throws Exception {
        String imageUploadPath= ApplicationMain.getInstance().getCgtConfig().getPictureSubmitUrl();
        String requestUrl= ApplicationMain.getInstance().getCgtConfig().getRequestUrl();
        String imageUploadUrl= MessageFormat.format("{0}{1}?prochisid={2}&imagetype=image&idcase={3}",requestUrl,imageUploadPath,pictureId,userId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compresses into memory at JPEG quality 80, and the upload name is always image.jpg
        // whatever the bitmap's source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        String fileName="image.jpg";
        return requestFormat.SubmitBytes(index,imageUploadUrl, fileName, byteArrayOutputStream.toByteArray());
    }
    /**
     * 上传定位信息
     * @param phoneNumber
     * @param longitude
     * @param latitude
     * @param userTel
     * @param isInPost
     * @return
     * @throws Exception
     */
    public boolean reportGpsPosition(String phoneNumber,String longitude, String latitude,String userTel,int isInPost) throws Exception {
        // By position, userTel fills the interface's yhbh, and isInPost fills flag.
        return requestFormat.reportGpsPosition(phoneNumber,longitude,latitude,userTel,isInPost);
    }
    /**
     * 获取附件信息
     * @param longJbpmid
     * @param adminId
     * @return
     * @throws Exception
     */
    public ResponseResult<List<CaseAttach>> getCaseAttach(String longJbpmid,String adminId) throws Exception{
        return requestFormat.getCaseAttach(longJbpmid,adminId);
    }
    /**
     * 下载语音文件
     * @param filePath
     * @param fileName
     * @return
     * @throws Exception
     */
    public ResponseResult<String> getCaseAudio(String filePath,String fileName) throws Exception{
        return requestFormat.getCaseAudio(filePath, fileName);
    }
    /**
     * 查询本日办结的数目和办结总数
     * @param adminId
     * @return
     * @throws Exception
     */
    public ResponseResult<Map<String,Integer>> getTodayFinish(String adminId) throws Exception{
        return requestFormat.getTodayFinish(adminId);
    }
    /**
     * 更新消息的阅读状态
     * @param messageId
     */
    public void updateMessageReadState(String messageId) {
        requestFormat.updateMessageReadState(messageId);
    }
    /**
     * 检查下载最新配置
     * @param nowConfigVersion
     * @return
     * @throws Exception
     */
    public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws Exception{
        return this.requestFormat.checkAndGetNewConfig(nowConfigVersion);
    }
    /**
     * 获取二维码
     * @return
     * @throws Exception
     */
    public ResponseResult<String> getBarCodePath() throws Exception{
        return this.requestFormat.getBarCode();
    }
    /**
     *更新密码
     * @param userTel
     * @param oldPassword
     * @param newPassword
     * @return
     * @throws Exception
     */
    public ResponseResult<String> updatePassword(String userTel,String oldPassword,String newPassword) throws Exception{
        return requestFormat.updatePassword(userTel,oldPassword,newPassword);
    }
    /**
     * app下载新版本
     * @param nowVersionCode
     * @return
     * @throws Exception
     */
    public ResponseResult<String[]> checkAndGetNewPackage(int nowVersionCode) throws Exception{
        return requestFormat.checkAndGetNewPackage(nowVersionCode);
    }

    /**
     * 获取缓存的消息列表
     * @return
     */
    public ResponseResult<List<MessageModel>> getCacheMessageList(final String userId,final int nowPage,final int pageSize) {

        // Declared final so the callback can fill it. The caller sees its values only if exeSql
        // has run the callback before this method returns.
        final ResponseResult<List<MessageModel>> responseResult = new ResponseResult<List<MessageModel>>();

        ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
            @Override
            public void exeSqlMethod(SQLiteDatabase db) {
                StringBuffer sql = new StringBuffer();
                // allCount is the total number of rows in the message table, independent of
                // paging, so a caller can work out the page count.
                sql.append("select count(*) from ");
                sql.append("message");
                Cursor query = db.rawQuery(sql.toString(), null);
                if(query.getCount()>0){
                    if(query.moveToNext()) {
                        responseResult.setAllCount(query.getInt(0));
                    }
                }
                query.close();

                List<MessageModel> result = new ArrayList<MessageModel>();
                StringBuffer sql1 = new StringBuffer();
                sql1.append("select id,author,publishTime,title,content from ");
                sql1.append("message");
                // Newest rows come first by rowid, and pages start at 1. With pageSize 10, page 1
                // uses offset 0 and page 3 uses offset 20, giving rows 21 to 30.
                sql1.append(" order by rowid desc limit ");
                sql1.append(pageSize);
                sql1.append(" offset ");
                sql1.append(pageSize*(nowPage-1));
                query = db.rawQuery(sql1.toString(), null);
                if(query.getCount()>0){
                    while(query.moveToNext()){
                        MessageModel messageModel = new MessageModel();
                        messageModel.setId(query.getString(0));
                        messageModel.setAuthor(query.getString(1));
                        messageModel.setPublishTime(query.getString(2));
                        messageModel.setTitle(query.getString(3));
                        messageModel.setContent(query.getString(4));
                        // Every cached message is marked read, since the query selects no
                        // read-state column.
                        messageModel.setIsread(true);
                        result.add(messageModel);
                    }
                }
                query.close();
                responseResult.setResultObj(result);
                // Success is set only after both queries finish; an exception from either query
                // leaves the callback before this line.
                responseResult.setSuccess(true);
            }
        });

        return responseResult;
    }
}
