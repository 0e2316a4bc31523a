/*
 * Callback that delivers an error id together with a picture URL string.
 */
package com.qualelin.truevision;

public interface FetchBigPicListener {
    public void FetchBigPic(int errorId,String bigpicUrl);
}
