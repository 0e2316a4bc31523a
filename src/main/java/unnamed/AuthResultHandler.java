/*
 * Receives the authorization check result on this handler's thread. A message whose obj equals the
 * string "true" calls view.init(); any other value shows a short authentication-failed toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelin.R;
import com.qualelin.truevision.StreetView;

/**
 * 授权检查结果处理类，当授权检查完成后，如果授权通过则创建模块数据对象，
 * 如果授权未通过，则提示用户
 * 
 * 
 */
public class AuthResultHandler extends Handler {
    final StreetView view;
	public AuthResultHandler(StreetView view) {
        super();
        this.view = view;
    }
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.obj.equals("true")){
			view.init();
		}else{
			Toast.makeText(view.mContext, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
