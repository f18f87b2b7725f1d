/*
 * Creates a RedissonClient for a Redis cluster. get builds a new Config and switches it to cluster
 * mode, the subclass fills in node addresses and options through configure, and then the client is
 * created, so every get call yields a separate client.
 */
package cool.taomu.box.redis.lock;

import javax.inject.Provider;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;

public abstract class RedissonClientClusterProvider implements Provider<RedissonClient> {

	public abstract void configure(ClusterServersConfig config);

	@Override
	public RedissonClient get() {
		Config rconfig = new Config();
		ClusterServersConfig rss = rconfig.useClusterServers();
		configure(rss);
		RedissonClient rClient = Redisson.create(rconfig);
		return rClient;
	}

}
