/*
 * Binds the named settings that the providers read and picks which provider serves IDataSource and
 * which serves RedissonClient; DataSourceTest and LockTest build injectors from this same module.
 * Both bindings are unscoped, so each getInstance call asks its provider again.
 */
package cool.taomu.box.redis;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;

import cool.taomu.box.inter.IDataSource;
import cool.taomu.box.redis.lock.RedissonClientProvider;
import cool.taomu.box.redis.queue.RedisQueue;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

/**
 * The example: a Guice module for the servers that redis-servers.sh starts; main puts its arguments
 * through a RedisQueue on the sentinel's master and back, then takes and releases a lock.
 */
public class Example extends AbstractModule {

	/**
	 * Overrides the pool configuration hook to cap the pool at four connections.
	 */
	public static class SentinelProvider extends AbsRedisSentinelientPoolProvider {

		@Override
		public void configure(JedisPoolConfig config) {
			config.setMaxTotal(4);
		}

	}

	@Override
	protected void configure() {
		// Two hosts share one comma-separated string and the single port 26391 below.
		bindConstant().annotatedWith(Names.named("redis.host")).to("127.0.0.1,localhost");
		bindConstant().annotatedWith(Names.named("redis.port")).to(26391);
		bindConstant().annotatedWith(Names.named("redis.master")).to("mymaster");
		bindConstant().annotatedWith(Names.named("redis.timeout")).to(2000);
		bindConstant().annotatedWith(Names.named("redis.username")).to("default");
		bindConstant().annotatedWith(Names.named("redis.password")).to("");
		bindConstant().annotatedWith(Names.named("redis.database")).to(0);
		// Redisson goes straight to 6391 rather than through the sentinel settings above.
		bindConstant().annotatedWith(Names.named("redisson.address")).to("redis://127.0.0.1:6391");
		bind(IDataSource.class).toProvider(SentinelProvider.class);
		bind(RedissonClient.class).toProvider(RedissonClientProvider.class);
	}

	public static void main(String[] args) throws Exception {
		Injector injector = Guice.createInjector(new Example());
		// The connection is closed at the end of this block, before the lock part, which uses its
		// own Redisson connection.
		try (Jedis jedis = (Jedis) injector.getInstance(IDataSource.class).resource()) {
			RedisQueue<String> queue = new RedisQueue<>(jedis);
			for (String arg : args) {
				queue.put(arg);
				System.out.println("put " + arg);
			}
			// Takes until empty, so every value put above is printed back oldest first.
			while (!queue.isEmpty()) {
				System.out.println("took " + queue.take());
			}
		}
		RedissonClient client = injector.getInstance(RedissonClient.class);
		RLock lock = client.getLock("example-lock");
		lock.lock();
		System.out.println("took lock " + lock.getName() + ", locked: " + lock.isLocked());
		// The same thread that locked must unlock.
		lock.unlock();
		System.out.println("released lock " + lock.getName() + ", locked: " + lock.isLocked());
		// Shuts the client down so its connections and threads are released.
		client.shutdown();
	}

}
