/*
 * Callback that hands implementers a raw, untyped List through getJoints.
 */
package com.qualelin.truevision;

import java.util.List;

/**
 * 描述::用于返回路口 推荐路线
 * 
 */
public interface OnReturnJointListener {
	public void getJoints(List joints);
}
