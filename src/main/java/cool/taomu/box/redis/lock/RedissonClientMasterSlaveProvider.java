/*
 * Creates a RedissonClient for a master/replica setup. get builds a new Config and switches it to
 * master-slave mode, the subclass supplies the master and replica addresses and options through
 * configure, and then the client is created, so every get call yields a separate client.
 */
package cool.taomu.box.redis.lock;

import javax.inject.Provider;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.MasterSlaveServersConfig;

public abstract class RedissonClientMasterSlaveProvider implements Provider<RedissonClient> {

	public abstract void configure(MasterSlaveServersConfig config);

	@Override
	public RedissonClient get() {
		Config rconfig = new Config();
		MasterSlaveServersConfig rss = rconfig.useMasterSlaveServers();
		configure(rss);
		RedissonClient rClient = Redisson.create(rconfig);
		return rClient;
	}

}
