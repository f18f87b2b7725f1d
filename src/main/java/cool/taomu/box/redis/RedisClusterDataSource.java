/*
 * Wraps a JedisCluster as an IDataSource; resource returns that same cluster object to every
 * caller.
 */
package cool.taomu.box.redis;

import cool.taomu.box.inter.IDataSource;

import redis.clients.jedis.JedisCluster;

public class RedisClusterDataSource implements IDataSource {

	private JedisCluster pool;

	public RedisClusterDataSource(JedisCluster pool) {
		this.pool = pool;
	}

	@Override
	public Object resource() {
		return this.pool;
	}

}
