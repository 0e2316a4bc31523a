/*
 * Holds one attachment of a case: its kind (audio or image), the owning case id, its own id, a
 * name and the raw bytes. Only the content can be read back, and unlike BaseModel subclasses this
 * class is not Serializable.
 */
package com.fenbenix.cgt.model;

/**
 * 案件附件（图片、音频）
 */
public class CaseAttach {

	public enum CaseAttachType {
		Audio, Image
	}

	private CaseAttachType attachType;
	private String idCase;
	private String id;
	private String attachName;
	private byte[] attachContent;

	public CaseAttach() {
	}

	public void setAttachType(CaseAttachType attachType) {
		this.attachType = attachType;
	}

	public void setIdCase(String idCase) {
		this.idCase = idCase;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public void setAttachContent(byte[] attachContent) {
		this.attachContent = attachContent;
	}

	public byte[] getAttachContent() {
		return attachContent;
	}
}
