/*
 * Handler bound to a TileWorker that, on message what 1, reports an error to the worker's target
 * through onError(true, null, null); it ignores other messages.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
    final TileWorker owner;

    ReloadHandler(TileWorker worker) {
        this.owner = worker;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            this.owner.target.onError(true, null, null);
        }
    }
}
