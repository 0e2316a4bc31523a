/*
 * Resolves the two host names held in the manager's host entity, the key and then the value, to
 * address strings on a background thread. It posts them as a two-element array to the manager's
 * handler. When there is no entity it does nothing, and a failed lookup only prints the trace and
 * sends nothing.
 */
package unnamed;

import android.os.Message;

import com.qualelin.truevision.FetchStationManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 查出主机文件(truemapht)中站点库和影像服务主机的当前地址，交给HotAddressHandler保存。
 * 没有主机文件时不做什么
 */
public class HostAddressThread extends Thread {
	final FetchStationManager manager;

	public HostAddressThread(FetchStationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		KeyValuePair entity = manager.mHostAddressEntity;
		if (entity == null) {
			return;
		}
		try {
			String server = InetAddress.getByName(entity.getKey()).getHostAddress();
			String server2 = InetAddress.getByName(entity.getValue()).getHostAddress();
			// Takes a message from the pool instead of allocating a new one.
			Message m = Message.obtain();
			m.obj = new String[] { server, server2 };
			manager.mHotAddressHandler.sendMessage(m);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
}
