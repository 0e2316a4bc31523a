/*
 * Holds one case record, mostly as strings, and turns some of them into display values when read.
 * Name getters look up a missing name in the config singletons by its ids and store the result in
 * the field. The start-time getters split startTime into date and time text and cache it. The
 * coordinate getters parse the longitude and latitude strings unless a Double override has been
 * set. getLeaveTime turns the stored minutes into an hours label. Because the derived values are
 * cached, setting a source field later (for example setStartTime) does not change a value that has
 * already been computed.
 */
package com.fenbenix.cgt.model;

import android.util.Log;

import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaseModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	protected String id;
	protected String casePartNum;
	protected String jbpmid;	
	protected String rowId;	
	protected String caseId;	
	protected String caseTypeId;
	protected String caseTypeName;
	protected String caseLClassId;
	protected String caseLClassName;
	protected String caseSClassId;	
	protected String caseSClassName;
	protected String caseModuleId;  //案件模块(类型)
	protected String caseModuleName;
	protected String caseAddress;
	protected String caseSituation; // 案件情况
	protected String caseLongitude;
	protected String caseLatitude;
	protected String caseGrid;
	protected String dispatchRequire; // 案件处理要求
	protected String dealResult;  //处理情况
	protected String endTime;
	protected String startTime;
	protected String caseStatusId; // 案件状态
	protected String caseStatusName;
	protected String limitTime; //限制时间
	protected String leaveTime; //离限制时间
	protected String finishReturnOption;
	protected String returnCheckMemo; //返回信息

	protected String dept1; //部门1
	protected String dept2; //部门2
	protected String dept3; //部门3
	protected String streetId;
	
	private String qtype;

	/**
	 * When not null, this replaces the value that getMposl would parse from caseLongitude.
	 */
	private Double mposl;
	/**
	 * When not null, this replaces the value that getMposb would parse from caseLatitude.
	 */
	private Double mposb;

	public CaseModel() {

	}

	/**
	 * Copies each argument into the field of the same name. A non-null startTimeDate or
	 * startTimeTime is kept as already-formatted text, so the getters will not derive it from
	 * startTime. Passing null lets the getters derive it on first read. limitTime and
	 * finishReturnOption are not set here and stay null.
	 */
	public CaseModel( String rowId, 
			String id,
			String caseId,
			String caseTypeId,
			String caseTypeName,
			String caseLClassId,
			String caseLClassName,
			String caseSClassId,			
			String caseSClassName,
			String caseModuleId,
			String caseModuleName,
			String caseAddress,
			String caseSituation,
			String caseLongitude,
			String caseLatitude,
			String casePartNum,
			String caseGrid,
			String dispatchRequire,
			String dealResult,
			String endTime, 
			String startTime, 
			String caseStatusId, 
			String caseStatusName,
			String leaveTime, 
			String jbpmid,
			String startTimeDate,
			String startTimeTime,
			String returnCheckMemo,
			String dept1,
			String dept2,
			String dept3,
			String streetId) {
		
		this.rowId= rowId;
		this.id= id;
		this.caseId = caseId;
		this.caseTypeId = caseTypeId;
		this.caseTypeName= caseTypeName;
		    
		this.caseLClassId= caseLClassId;
		this.caseLClassName=caseLClassName;
		this.caseSClassId=caseSClassId;
		this.caseSClassName=caseSClassName;
		
		this.caseModuleId=caseModuleId;	
		this.caseModuleName=caseModuleName;
		this.caseAddress=caseAddress;
		this.caseSituation=caseSituation;
		
		this.caseLongitude=caseLongitude;
		this.caseLatitude=caseLatitude;
		this.casePartNum=casePartNum;
		this.caseGrid=caseGrid;
		
		this.dispatchRequire=dispatchRequire;
		this.dealResult=dealResult;
		this.endTime=endTime;
		this.startTime=startTime;
		this.caseStatusId=caseStatusId;
		
		this.caseStatusName=caseStatusName;
		this.leaveTime=leaveTime;
		this.jbpmid=jbpmid;
		this.startTimeDate=startTimeDate;
		this.startTimeTime=startTimeTime;
		this.returnCheckMemo=returnCheckMemo;

		this.dept1=dept1;
		this.dept2=dept2;
		this.dept3=dept3;
		
		this.streetId=streetId;

	}
	
	/**
	 * Same as the constructor above but without streetId, which stays null until setStreetId is
	 * called.
	 */
	public CaseModel( String rowId, 
			String id,
			String caseId,
			String caseTypeId,
			String caseTypeName,
			String caseLClassId,
			String caseLClassName,
			String caseSClassId,			
			String caseSClassName,
			String caseModuleId,
			String caseModuleName,
			String caseAddress,
			String caseSituation,
			String caseLongitude,
			String caseLatitude,
			String casePartNum,
			String caseGrid,
			String dispatchRequire,
			String dealResult,
			String endTime, 
			String startTime, 
			String caseStatusId, 
			String caseStatusName,
			String leaveTime, 
			String jbpmid,
			String startTimeDate,
			String startTimeTime,
			String returnCheckMemo,
			String dept1,
			String dept2,
			String dept3) {
		
		this.rowId= rowId;
		this.id= id;
		this.caseId = caseId;
		this.caseTypeId = caseTypeId;
		this.caseTypeName= caseTypeName;
		    
		this.caseLClassId= caseLClassId;
		this.caseLClassName=caseLClassName;
		this.caseSClassId=caseSClassId;
		this.caseSClassName=caseSClassName;
		
		this.caseModuleId=caseModuleId;	
		this.caseModuleName=caseModuleName;
		this.caseAddress=caseAddress;
		this.caseSituation=caseSituation;
		
		this.caseLongitude=caseLongitude;
		this.caseLatitude=caseLatitude;
		this.casePartNum=casePartNum;
		this.caseGrid=caseGrid;
		
		this.dispatchRequire=dispatchRequire;
		this.dealResult=dealResult;
		this.endTime=endTime;
		this.startTime=startTime;
		this.caseStatusId=caseStatusId;
		
		this.caseStatusName=caseStatusName;
		this.leaveTime=leaveTime;
		this.jbpmid=jbpmid;
		this.startTimeDate=startTimeDate;
		this.startTimeTime=startTimeTime;
		this.returnCheckMemo=returnCheckMemo;

		this.dept1=dept1;
		this.dept2=dept2;
		this.dept3=dept3;

	}

	public  String getStreetId() {
		return streetId;
	}


	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}


	public void setCaseTypeName(String name){
		this.caseTypeName=name;
	}
	public void setCaseLClassName(String name)
	{
		this.caseLClassName=name;
	}
	public void setCaseSClassName(String name)
	{
		this.caseSClassName=name;
	}
	public void setCaseModuleName(String name)
	{
		this.caseModuleName=name;
	}
	
	public String getQtype() {
		return qtype;
	}

	public void setQtype(String qtype) {
		this.qtype = qtype;
	}

	/**
	 * Returns the override when one is set. Otherwise it parses caseLongitude on every call
	 * without storing the result: "116.4" gives 116.4, and null or empty gives null. Text that is
	 * not a number makes Double.valueOf throw NumberFormatException to the caller.
	 */
	public Double getMposl() {
		if(mposl==null)
		   return	StringUtils.isNullOrEmpty(caseLongitude) ? null : Double.valueOf(caseLongitude);
		else
		    return mposl;
	}

	public void setMposl(Double mposl) {
		this.mposl = mposl;
	}

	/**
	 * Works like getMposl, using the mposb override or else caseLatitude.
	 */
	public Double getMposb() {
		if(mposb==null)
		  return StringUtils.isNullOrEmpty(caseLatitude) ? null : Double.valueOf(caseLatitude);
		else 
		  return mposb;
	}

	public void setMposb(Double mposb) {
		this.mposb = mposb;
	}
	
	
	
	public  String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
 
	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	
	public String getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	
	public String getCaseLClassId() {
		return caseLClassId;
	}

	public void setCaseLClassId(String caseLClassId) {
		this.caseLClassId = caseLClassId;
	}

	public String getCaseSClassId() {
		return caseSClassId;
	}

	public void setCaseSClassId(String caseSClassId) {
		this.caseSClassId = caseSClassId;
	}
	
	public String getCaseModuleId() {
		return caseModuleId;
	}

	public void setCaseModuleId(String caseModuleId) {
		this.caseModuleId = caseModuleId;
	}

	
	public String getCaseAddress() {
		return caseAddress;
	}

	public void setCaseAddress(String caseAddress) {
		this.caseAddress = caseAddress;
	}

	public String getCaseSituation() {
		return caseSituation;
	}

	public void setCaseSituation(String caseSituation) {
		this.caseSituation = caseSituation;
	}

	public String getCaseLongitude() {
		return caseLongitude;
	}

	public void setCaseLongitude(String caseLongitude) {
		this.caseLongitude = caseLongitude;
	}

	public String getCaseLatitude() {
		return caseLatitude;
	}

	public void setCaseLatitude(String caseLatitude) {
		this.caseLatitude = caseLatitude;
	}

	public String getCasePartNum() {
		return casePartNum;
	}

	public void setCasePartNum(String casePartNum) {
		this.casePartNum = casePartNum;
	}
	
	
	public String getCaseGrid() {
		return caseGrid;
	}

	public void setCaseGrid(String caseGrid) {
		this.caseGrid = caseGrid;
	}

	public String getDispatchRequire() {
		return dispatchRequire;
	}

	public void setDispatchRequire(String dispatchRequire) {
		this.dispatchRequire = dispatchRequire;
	}

	public String getDealResult() {
		return dealResult;
	}

	public void setDealResult(String dealResult) {
		this.dealResult = dealResult;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * A null value means "not computed yet". An empty string means startTime was empty or could
	 * not be parsed, and that result is cached as well.
	 */
	protected String startTimeDate;
	public String getStartTimeDate(){
		// Only a null value triggers the conversion, so once the value is computed later changes
		// to startTime are ignored. The output is the month and day numbers without leading zeros,
		// each followed by its Chinese unit character.
		if (startTimeDate == null) {
			try {
				if (!StringUtils.isNullOrEmpty(startTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					// Only the first 16 characters are parsed, in the form yyyy-MM-dd HH:mm, so
					// trailing seconds or fractions are ignored. A string shorter than 16
					// characters throws here and ends up as "".
					Date datetime = formatter.parse(startTime.substring(0, 16));
					SimpleDateFormat format = new SimpleDateFormat("M月d日");
					startTimeDate = format.format(datetime);
				} else{
					startTimeDate = "";
				}
			} catch (Exception e) {
				Log.w("case_starttime", "transform failed!");
				startTimeDate = "";
			}
		}
		return startTimeDate;
	}
	
	protected String startTimeTime;
	/**
	 * Uses the same parse and caching as getStartTimeDate, but outputs the time as two-digit
	 * 24-hour HH:mm.
	 */
	public String getStartTimeTime(){
		if (startTimeTime == null) {
			try {
				if (!StringUtils.isNullOrEmpty(startTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date datetime = formatter.parse(startTime.substring(0, 16));
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					startTimeTime = format.format(datetime);
				} else{
					startTimeTime = "";
				}
			} catch (Exception e) {
				Log.w("case_starttime", "transform failed!");
				startTimeTime = "";
			}
		}
		return startTimeTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCaseStatusId() {
		return caseStatusId;
	}

	public void setCaseStatusId(String caseStatusId) {
		this.caseStatusId = caseStatusId;
	}

 

	/**
	 * While the stored name is empty, each call looks it up in CaseTypeConfigDB by caseTypeId and
	 * stores whatever comes back. If the lookup returns nothing usable, the next call looks it up
	 * again.
	 */
	public String getCaseTypeName() {
		
		if (StringUtils.isNullOrEmpty(caseTypeName)) {
			caseTypeName = CaseTypeConfigDB.getInstance().getTypeNameById(getCaseTypeId());
		} 
		return caseTypeName;
	}

	/**
	 * The large-class name is looked up within the case type, so both the type id and the
	 * large-class id must be set.
	 */
	public String getCaseLClassName() {
		if (StringUtils.isNullOrEmpty(caseLClassName)) {
			caseLClassName = CaseTypeConfigDB.getInstance().getLClassNameById(getCaseTypeId(), getCaseLClassId());
		} 
		return caseLClassName;
	}

	/**
	 * The small-class lookup needs all three ids: type, large class and small class.
	 */
	public String getCaseSClassName() {
		if (StringUtils.isNullOrEmpty(caseSClassName)) {
			caseSClassName = CaseTypeConfigDB.getInstance().getSClassNameById(getCaseTypeId(),
					getCaseLClassId(), getCaseSClassId());
		} 
		return caseSClassName;
	}

	/**
	 * Looks up the module name by caseModuleId in CaseModuleConfigDB when empty, and stores it the
	 * same way as the type name.
	 */
	public String getCaseModuleName() {
		if (StringUtils.isNullOrEmpty(caseModuleName)) {
			caseModuleName = CaseModuleConfigDB.getInstance().getModuleNameById(getCaseModuleId());
		} 
		return caseModuleName;
	}

	/**
	 * Looks up the status name by caseStatusId in CaseStatusConfigDB when empty, and caches the
	 * result.
	 */
	public String getCaseStatusName() {
		if (StringUtils.isNullOrEmpty(caseStatusName)) {
			caseStatusName = CaseStatusConfigDB.getInstance().getStatusNameById(getCaseStatusId());
		} 
		return caseStatusName;
	}

	
	//限制时间
	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}
	
	//离限制时间
	public String getLeaveTime() {
		// leaveTime holds minutes, but this getter returns a label rather than the raw value. "90"
		// becomes 1.5 and then "1.5小时". "100" becomes 1.666… and MessageFormat's default number
		// format shows "1.667小时". An empty value gives "". Non-numeric text throws
		// NumberFormatException.
		String resultStr = "";
		if (!StringUtils.isNullOrEmpty(leaveTime)) {
			double hours = Double.parseDouble(leaveTime) / 60;
			resultStr = MessageFormat.format("{0}小时", hours);
		}
		return resultStr;
	}

	
	/**
	 * Takes the raw minutes as text. The getter returns the converted hours label, not this value.
	 */
	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	} 
	


	public String getJbpmid() {
		return jbpmid;
	}

	public void setJbpmid(String jbpmid) {
		this.jbpmid = jbpmid;
	}
	


	public String getReturnCheckMemo() {
		return returnCheckMemo;
	}

	public void setReturnCheckMemo(String returnCheckMemo) {
		this.returnCheckMemo = returnCheckMemo;
	}
	
	
	public String getFinishReturnOption() {
		return finishReturnOption;
	}

	public void setFinishReturnOption(String finishReturnOption) {
		this.finishReturnOption = finishReturnOption;
	}
	
	public String getDept1() {
		return dept1;
	}

	public void setDept1(String dept1) {
		this.dept1 = dept1;
	}
	
	public String getDept2() {
		return dept2;
	}

	public void setDept2(String dept2) {
		this.dept2 = dept2;
	}
	
	public String getDept3() {
		return dept3;
	}

	public void setDept3(String dept3) {
		this.dept3 = dept3;
	}
}
