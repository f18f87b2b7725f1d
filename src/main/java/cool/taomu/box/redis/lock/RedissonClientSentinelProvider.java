/*
 * Creates a RedissonClient for Sentinel-managed Redis. get builds a new Config and switches it to
 * sentinel mode, the subclass supplies the sentinel addresses, master name and options through
 * configure, and then the client is created, so every get call yields a separate client.
 */
package cool.taomu.box.redis.lock;

import javax.inject.Provider;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;

public abstract class RedissonClientSentinelProvider implements Provider<RedissonClient> {

	public abstract void configure(SentinelServersConfig config);

	@Override
	public RedissonClient get() {
		Config rconfig = new Config();
		SentinelServersConfig rss = rconfig.useSentinelServers();
		configure(rss);
		RedissonClient rClient = Redisson.create(rconfig);
		return rClient;
	}

}
