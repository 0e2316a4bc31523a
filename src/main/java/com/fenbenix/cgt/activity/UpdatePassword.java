/*
 * Changes the signed-in user's password. The submit button runs checkPassword, and only if it
 * passes does a BaseThread send the user id with the old and new password through Request. The
 * worker posts HandlerStatus.UPDATE_PASSWORD to baseHandler with arg1 set to OK, FAIL or ERROR.
 * handleMessage closes the progress dialog, shows the matching message and closes the screen only
 * on success.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;

public class UpdatePassword extends BaseActivity {
    private Button btnSubmit;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    private BaseThread thread;


    @Override
    protected void setLayout() {
        this.initActivity();
        setContentView(R.layout.updatepassword);

        oldPassword = (EditText) this.findViewById(R.id.txtoldpassword);
        newPassword = (EditText) this.findViewById(R.id.txtnewpassword);
        confirmPassword = (EditText) this.findViewById(R.id.txtconfirmpassword);
        btnSubmit = (Button) this.findViewById(R.id.btnSubmit);

    }

    @Override
    protected void addEventListener() {
        btnSubmit.setOnClickListener(onClickListener);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == HandlerStatus.UPDATE_PASSWORD) {
            // Closed before branching, so the dialog goes away in every outcome.
            closeProgress();
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {
                Msg.showInfo(this, "用户密码修改成功！");
                finish();
            } else if (msg.arg1 == HandlerStatus.HANDLE_FAIL) {
                Msg.showInfo(this, "用户旧密码不正确！");
            } else {
                Msg.showInfo(this, "用户密码修改出现异常！");
            }
        }
    }

    /**
     * Cancelling only stops the worker; the screen stays open so the user can try again.
     */
    @Override
    protected void onCancelProgress(DialogInterface dialogInterface) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Collects every problem into one message rather than stopping at the first. For example, an
     * empty old password plus a confirmation that differs gives two lines shown together.
     */
    private boolean checkPassword() {
        StringBuilder errorContext = new StringBuilder();
        if (StringUtils.isNullOrEmpty(this.oldPassword.getText().toString()))
            errorContext.append("请输入旧密码！\n");
        if (StringUtils.isNullOrEmpty(this.newPassword.getText().toString()))
            errorContext.append("请输入新密码！\n");
        if (StringUtils.isNullOrEmpty(this.confirmPassword.getText().toString()))
            errorContext.append("请输入确认密码！\n");
        // Compared exactly, without trimming; two empty fields count as equal, so they produce
        // only the "please enter" lines.
        if (!this.confirmPassword.getText().toString().equals(this.newPassword.getText().toString()))
            errorContext.append("新密码与确认密码不一致！\n");

        boolean returnValue = (errorContext.length() == 0);
        if (!returnValue)
            Msg.showInfo(this, errorContext.toString());
        return returnValue;
    }

    private void submitField() {
        if (checkPassword()) {
            thread = new BaseThread(baseHandler) {
                @Override
                public void runThread() {
                    Message msg = thread.obtainMessage();
                    if (msg != null) {
                        msg.what = HandlerStatus.UPDATE_PASSWORD;
                        try {
                            // The old and new password texts are read from the fields when the
                            // worker runs, not when the button was pressed.
                            ResponseResult<String> loginResult = Request.getRequest().updatePassword(ApplicationMain.getInstance().getUserModel().getBgAdminId(), oldPassword.getText().toString(), newPassword.getText().toString());
                            // The result is mapped to success, then a server-side error, then a
                            // plain failure, in that order.
                            if (loginResult.isSuccess()) {
                                msg.obj = loginResult;
                                msg.arg1 = HandlerStatus.HANDLE_OK;
                            } else if (loginResult.isHadError()){
                                msg.arg1 = HandlerStatus.HANDLE_ERROR;
                            } else {
                                msg.arg1 = HandlerStatus.HANDLE_FAIL;
                            }
                        } catch (Exception e) {
                            // An exception is reported the same way as a server error, so the user
                            // sees the general failure message.
                            msg.arg1 = HandlerStatus.HANDLE_ERROR;
                            msg.obj = e.getMessage();
                            e.printStackTrace();
                        }
                        thread.sendMessage(msg);
                    }
                }
            };
            // The dialog is shown before the thread starts, so the closeProgress in handleMessage
            // always finds it open.
            showProgress("密码修改中。。。", "密码修改");
            thread.start();
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == btnSubmit) {
                submitField();
            }
        }

    };

}
