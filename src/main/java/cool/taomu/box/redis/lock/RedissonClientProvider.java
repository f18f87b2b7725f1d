/*
 * Creates a RedissonClient for one Redis server whose address comes from the injected
 * redisson.address setting. No subclass hook exists, so only the address is set and all other
 * options keep Redisson's defaults. Every get call builds a separate client.
 */
package cool.taomu.box.redis.lock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;

public class RedissonClientProvider implements Provider<RedissonClient> {

	@Inject
	@Named("redisson.address")
	private String address;

	@Override
	public RedissonClient get() {
		Config rconfig = new Config();
		SingleServerConfig rss = rconfig.useSingleServer();
		rss.setAddress(address);
		RedissonClient rClient = Redisson.create(rconfig);
		return rClient;
	}

}
