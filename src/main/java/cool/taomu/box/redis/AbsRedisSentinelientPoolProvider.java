/*
 * Builds a Redis Sentinel connection pool from injected redis.* settings and returns it wrapped as
 * an IDataSource. Each get call creates a fresh JedisPoolConfig and passes it to the subclass's
 * configure hook before any pool exists. It then turns the comma-separated host list into sentinel
 * addresses and picks a JedisSentinelPool constructor based on which credentials are set.
 */
package cool.taomu.box.redis;

import com.google.inject.Provider;

import cool.taomu.box.inter.IDataSource;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.util.Pool;

public abstract class AbsRedisSentinelientPoolProvider implements Provider<IDataSource> {

	private final Logger LOG = LoggerFactory.getLogger(AbsRedisSentinelientPoolProvider.class);

	@Inject
	@Named("redis.database")
	private Integer database;

	@Inject
	@Named("redis.host")
	private String host;

	@Inject
	@Named("redis.port")
	private Integer port;

	@Inject
	@Named("redis.password")
	private String password;

	@Inject
	@Named("redis.username")
	private String username;

	@Inject
	@Named("redis.timeout")
	private Integer timeout;

	@Inject
	@Named("redis.master")
	private String master;

	public abstract void configure(JedisPoolConfig config);

	@Override
	public IDataSource get() {
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		configure(jedisPoolConfig);

		// Every sentinel uses the one injected port. For example, host "a,b" with port 5000 gives
		// "a:5000" and "b:5000", and the set drops any repeated host.
		Set<String> nodeSet = new HashSet<>();
		for (String node : host.split(",")) {
			LOG.info("sentinel host:{}", node + ":" + port);
			nodeSet.add(node + ":" + port);
		}

		Pool<Jedis> pool = null;
		// When username is null, only password decides between no authentication and password-only
		// authentication. The same timeout is passed as both the connection and socket timeout,
		// and database is passed only on the credentialed paths.
		if(username == null) {
			if(password == null) {
				JedisSentinelPool sentinelPool = new JedisSentinelPool(master, nodeSet, jedisPoolConfig, timeout);
				pool = sentinelPool;
			}else {
				JedisSentinelPool sentinelPoolWithPassword = new JedisSentinelPool(master, nodeSet, jedisPoolConfig, timeout, timeout, password, database);
				pool = sentinelPoolWithPassword;
			}
		}else if(username != null && password != null){
			JedisSentinelPool sentinelPoolWithUser = new JedisSentinelPool(master, nodeSet, jedisPoolConfig, timeout, timeout, username, password, database);
			pool = sentinelPoolWithUser;
		}

		return new RedisSentinelDataSource(pool);
	}

}
