/*
 * Relays every update from the tile loader to the TileCacheManager's own observers, raising its
 * changed flag first so notifyObservers actually delivers the data.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * 缓存观察者类
 * 
 */
class CacheObserver implements Observer {
    final TileCacheManager owner;

    CacheObserver(TileCacheManager mgr) {
        owner = mgr;
    }

    @Override
    public void update(Observable observable, Object data) {
        owner.setChanged();
        owner.notifyObservers(data);
    }
}
