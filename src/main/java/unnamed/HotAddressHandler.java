/*
 * Receives the resolved address pair, stores it as a new key/value entity on the manager, and
 * saves it through saveHostAddressEntity. msg.obj must be a String array with at least two
 * elements; any other message throws here.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.truevision.FetchStationManager;

/**
 * 保存HostAddressThread查到的主机地址(站点库, 影像服务)到主机文件
 */
public class HotAddressHandler extends Handler {
	final FetchStationManager manager;

	public HotAddressHandler(FetchStationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String[] hosts = (String[]) msg.obj;
		KeyValuePair entity = new KeyValuePair();
		entity.setKey(hosts[0]);
		entity.setValue(hosts[1]);
		manager.mHostAddressEntity = entity;
		manager.saveHostAddressEntity(entity);
	}
}
