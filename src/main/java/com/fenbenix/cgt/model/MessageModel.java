/*
 * Holds one published message. publishTime is split lazily into a date label and a time label,
 * each computed once and cached in its own field. getUnRead derives the unread state from the
 * nullable isread flag.
 */
package com.fenbenix.cgt.model;

import android.util.Log;

import com.fenbenix.cgt.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	protected String   id;
	protected String  author;
	protected String publishTime;
	protected String title;
	protected String content;
	protected Boolean isread;

	 

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Parses the first 19 characters as yyyy-MM-dd HH:mm:ss and outputs the month and day without
	 * leading zeros. An empty publishTime, a string shorter than 19 characters, or a parse failure
	 * all cache "". Once the label is set, later setPublishTime calls do not change it.
	 */
	public String getPublishTimeDate() {
		if (publishTimeDate == null) {
			try {
				if (!StringUtils.isNullOrEmpty(publishTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date datetime = formatter.parse(publishTime.substring(0, 19));
					SimpleDateFormat format = new SimpleDateFormat("M月d日");
					publishTimeDate = format.format(datetime);
				} else{
					publishTimeDate = "";
				}
			} catch (Exception e) {
				Log.w("message_publishTime", "transform failed!");
				publishTimeDate = "";
			}
		}
		return publishTimeDate;
	}
	
	/**
	 * A null value means "not computed yet". This and publishTimeTime are set only by their
	 * getters.
	 */
	protected String publishTimeDate;
	
	protected String publishTimeTime;
	
	/**
	 * Uses the same parse and caching rules as getPublishTimeDate, but outputs the time as HH:mm.
	 */
	public String getPublishTimeTime(){
		if (publishTimeTime == null) {
			try {
				if (!StringUtils.isNullOrEmpty(publishTime)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date datetime = formatter.parse(publishTime.substring(0, 19));
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					publishTimeTime = format.format(datetime);
				} else{
					publishTimeTime = "";
				}
			} catch (Exception e) {
				Log.w("message_publishTime", "transform failed!");
				publishTimeTime = "";
			}
		}
		return publishTimeTime;
	}
	
	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Boolean getIsread() {
		return isread;
	}

	/**
	 * A null isread counts as unread, so this returns true for both null and false.
	 */
	public Boolean getUnRead() {
		return !Boolean.TRUE.equals(isread);
	}

	public void setIsread(Boolean isread) {
		this.isread = isread;
	}
}
