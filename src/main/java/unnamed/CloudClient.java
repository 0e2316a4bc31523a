/*
 * Wires together a server config, settings, an in-memory cache, a CloudStore and a background
 * CleanerThread, all of which the constructor builds or starts. Sessions are created lazily per id
 * and kept in a concurrent map, so callers asking for the same id share one instance. shutdown
 * closes the store and then stops the cleaner thread.
 */
package unnamed;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CloudClient {
	
	final ConcurrentMap sessions = new ConcurrentHashMap();
	final ServerConfig config;
	
	
	//not used
	final List servers;

	private CachePolicy loadPolicy;
	private DefaultPolicy fallbackPolicy;
	
	/**
	 * Read once when the class loads, from a system property that defaults to 1000; a non-integer
	 * value throws NumberFormatException during class initialization.
	 */
	static int cleanerIntervalMs = Integer
			.parseInt(System.getProperty("com.clouddb.cleanerIntervalMS",
					"1000"));
	final CleanerThread cleanerThread;
	final CloudStore store;
	final MemoryCache memoryCache;

	CacheTimer timer;
	final CloudSettings settings;

	public CloudClient() throws UnknownHostException {
		this(new ServerConfig());
	}

	public CloudClient(String addr, int port) throws UnknownHostException {
		this(new ServerConfig(addr, port));
	}

	public CloudClient(ServerConfig config) {
		this(config, new CloudSettings());
	}

	/**
	 * The steps run in this order because initSettings reads settings and calls setLevel on
	 * memoryCache, so both must already be set; the store is initialized before the cleaner thread
	 * starts.
	 */
	public CloudClient(ServerConfig config, CloudSettings settings) {

		this.loadPolicy = CachePolicy.DEFAULT;
		this.fallbackPolicy = DefaultPolicy.DEFAULT;
		this.memoryCache = new MemoryCache(null);

		this.timer = new CacheTimerTask(this, 1000);

		this.config = config;
		this.servers = null;
		this.settings = settings;

		initSettings();

		this.store = new CloudStore(this, this.config);

		this.store.init();
		this.cleanerThread = new CleanerThread(this);
		this.cleanerThread.start();
	}

	/**
	 * returns the session for the given name, creating it if absent
	 */
	public Database sessionFor(String tileId) {

		// If two threads miss at the same time, both build a CloudSession, but putIfAbsent keeps
		// only the first, and the other thread returns that stored instance instead of its own.
		Database session = (Database) this.sessions.get(tileId);
		if (session == null) {
			session = new CloudSession(this, tileId, this.store);
			Database existing = (Database) this.sessions.putIfAbsent(tileId, session);

			if (existing != null) {
				session = existing;
			}
		}
		return session;
	}

	/**
	 * returns the cloud store
	 */
	public CloudStore getStore() {
		return this.store;
	}

	/**
	 * returns list of servers known to the store
	 */
	public List getServers() {
		return this.store.getServers();
	}

	/**
	 * If the calling thread is interrupted while joining, the exception is ignored and shutdown
	 * can return before the cleaner thread has ended.
	 */
	public void shutdown() {
		this.store.close();

		this.cleanerThread.interrupt();
		try {
			this.cleanerThread.join();
		} catch (InterruptedException localInterruptedException) {
		}
	}

	public void setPolicy(CachePolicy policy) {
		this.loadPolicy = policy;
	}

	@Deprecated
	public void resetLevel() {
		setLevel(4);
	}

	public void setLevel(int newLevel) {
		this.memoryCache.setLevel(newLevel);
	}

	/**
	 * When resetLevel is set, the level first goes to 4, but settings.getLevel() is applied right
	 * after and is the level left in effect.
	 */
	void initSettings() {
		if (this.settings.resetLevel)
			resetLevel();
		setLevel(this.settings.getLevel());
	}

	public CloudSettings getSettings() {
		return this.settings;
	}

	/**
	 * A maximum of 0 is replaced by the store default, and anything still zero or negative becomes
	 * 4194304 (4 × 1024 × 1024). For example, max 0 with default -1 gives 4194304; a negative max
	 * skips the default and also gives 4194304.
	 */
	public int getMaxBytes() {
		int max = this.store.getMaxSize();
		if (max == 0) {
			max = this.store.getDefaultMaxSize();
		}
		if (max <= 0) {
			max = 4194304;
		}
		return max;
	}

	/**
	 * Appends each server with a trailing comma and then deletes the last one, so two servers give
	 * "Cloud: a,b"; a null or empty list prints "Cloud: null".
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("Cloud: ");
		List servers = getServers();
		if ((servers == null) || (servers.size() == 0)) {
			s.append("null");
		} else {
			for (ServerConfig cfg : (List<ServerConfig>) servers) {
				s.append(cfg.toString()).append(',');
			}
			s.deleteCharAt(s.length() - 1);
		}
		return s.toString();
	}
}
