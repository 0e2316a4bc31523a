/*
 * Shows a themed dialog that lists joints. The caller sets joints and listener before the dialog
 * is created. onCreate then wires a JointListAdapter and a JointItemClickListener, and both read
 * these package-private fields of the dialog directly.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.qualelin.R;

import java.util.List;

/**
 * 路口多个时的对话框
 * 
 */
@SuppressWarnings("deprecation")
public class JointListDialog extends Dialog {
	private ListView listView;
	private Context context;
	/** 路口列表 */
	List joints;
	/** 路口点击事件监听 */
	JointSelectListener listener;
	/** 系统消息响应对象 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qualelin_streetview_ld_joints);
		listView = (ListView) findViewById(R.id.lv_joint);
		// The adapter gets the context passed to the constructor and inflates its rows from that
		// context.
		listView.setAdapter(new JointListAdapter(this, context));
		listView.setOnItemClickListener(new JointItemClickListener(this));
	}

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 */
	public JointListDialog(Context context) {
		// Without an explicit theme, the dialog uses the street-view dialog style resource.
		super(context, R.style.qualelin_streetview_dialog);
		this.context = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 * @param theme 样式
	 */
	public JointListDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 设置路口选择监听器
	 * 
	 * @param listener JointSelectListener
	 */
	public void setListener(JointSelectListener listener) {
		// May stay null; a tap then only dismisses the dialog.
		this.listener = listener;
	}

	/**
	 * 获取到的路口列表
	 * 
	 * @param joints 路口列表
	 */
	public void setJoints(List joints) {
		this.joints = joints;
	}

	/**
	 * 设置Handler对象
	 * 
	 * @param handler Handler
	 */
	public void setHandler(Handler handler) {
		// The handler is stored but not read anywhere in this class.
		this.handler = handler;

	}

}
