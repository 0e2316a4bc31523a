/*
 * Background loop that runs the owner's update pass, fires periodic updates when they are due and
 * then sleeps, until the owner is marked closed.
 */
package unnamed;

import java.util.List;
import java.util.logging.Level;

/**
 * 定时执行更新的后台线程。
 */

class UpdateThread extends Thread {

    /**
     * 所属的更新管理器。
     */
    UpdateManager owner;

    /**
     * 描述：循环执行更新，并静默捕获异常信息。
     */
    @Override
    public void run() {

        while ( !owner.closed ) {

            try {

                owner.runUpdate();

                // 检查是否到了执行周期性更新的时间
                long currentTime = System.currentTimeMillis();
                // Periodic updates are off when the interval is 0 or less; with 60000 and a
                // current time of 1000000, the next run is set for 1060000.
                if (UpdateManager.periodicInterval > 0 && owner.nextPeriodicTime < currentTime ) {

                    // 设置下一次周期性更新的时间
                    owner.nextPeriodicTime = currentTime + UpdateManager.periodicInterval;

                    for (Updatable updatable: (List<Updatable>) owner.updatables) {
                        updatable.periodicUpdate();
                    }
                }

                // Any exception from the pass is logged and the loop goes on, so one failing
                // updatable does not stop the thread.
                owner.holder.get().update(true, false);

            } catch ( Exception ex ) {

                // 记录异常后继续循环
                owner.logger.log(Level.WARNING, "couldn't do update pass", ex);
            }

            try {

                // Interrupts are swallowed, so only owner.closed ends the loop.
                Thread.sleep( UpdateManager.sleepInterval );

            } catch ( InterruptedException ex ) {

                // 忽略中断
            }
        }
    }
}
