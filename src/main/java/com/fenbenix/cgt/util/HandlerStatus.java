/*
 * Integer codes shared by handlers and requests: the 1000x group reports how a piece of work
 * ended, and the 200xx group names the request, submission, sync or map query involved.
 */
package com.fenbenix.cgt.util;

public class HandlerStatus {
    /**
     * Outcome codes run 10000 to 10005, apart from the 200xx codes, so no value can be read as
     * both an outcome and a request kind.
     */
    public static final int HANDLE_CANCEL       = 10000;
    public static final int HANDLE_OK           = 10001;
    public static final int HANDLE_FAIL         = 10002;
    public static final int HANDLE_UPDATEPROGRESS = 10003;
    public static final int HANDLE_ERROR = 10004;
    public static final int HANDLE_FORMATERROR = 10005;

    /**
     * Request codes start at 20001; no constant takes 20009.
     */
    public static final int REQUEST_LOGIN       = 20001;
    public static final int REQUEST_GETPROBLEMCHECKLIST    = 20002;
    //重查
    public static final int REQUEST_GETPROBLEMRECHECKLIST  = 20003;
    public static final int REQUEST_GETPROBLEMHISTORY    = 20004;
    //消息记录
    public static final int REQUEST_GETMESSAGECOUNTANDTOP = 20005;
    //首页任务记录
    public static final int REQUEST_GETTASKCOUNTANDTOP = 20006;

    //联系人
    public static final int REQUEST_GETCONTACTLIST = 20007;
    //同步
    public static final int REQUEST_DATASYNC = 20008;

    //短信
    public static final int REQUEST_GETMESSAGELIST = 20010;

    public static final int SUBMIT_FIELDVALUE = 20011;
    public static final int SUBMIT_PICTURE0 = 20012;
    public static final int SUBMIT_PICTURE1 = 20013;
    public static final int SUBMIT_PICTURE2 = 20014;
    /**
     * Video holds 20031, the highest value, though it is declared between the picture and audio
     * codes; a new code needs a value not already taken here.
     */
    public static final int SUBMIT_VIDEO = 20031;
    public static final int SUBMIT_AUDIO = 20015;

    public static final int INVOKE_UIUPDATE = 20016;
    public static final int SYNC_CASETYPEXML = 20017;

    public static final int SYNC_CASESTATUSXML = 20018;
    public static final int REQUEST_LOGOUT = 20019;

    public static final int SYNC_CASEMODULEXML = 20020;

    public static final int REQUEST_CASEATTACH = 20021;
    public static final int MAP_QUERYPART = 20022;
    public static final int MAP_QUERYEVENT = 20023;
    public static final int REQUEST_TODAY_TASK = 20024;

    //上传离线案件
    public static final int REQUEST_UPLOADCACHECASE = 20025;

    public static final int REQUEST_CHECKCONFIG = 20026;
    public static final int REQUEST_CHECKPACKAGE = 20027 ;
    public static final int DOWNLOAD_CHECKPACKAGE = 20028 ;

    public static final int GET_BARCODE = 20029 ;

    public static final int UPDATE_PASSWORD = 20030 ;
}
