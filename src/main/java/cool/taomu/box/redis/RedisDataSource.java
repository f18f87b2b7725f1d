/*
 * Adapts a JedisPool to IDataSource, and each resource call borrows a new Jedis connection from
 * the pool.
 */
package cool.taomu.box.redis;

import cool.taomu.box.inter.IDataSource;

import redis.clients.jedis.JedisPool;

public class RedisDataSource implements IDataSource {

	private JedisPool pool;

	public RedisDataSource(JedisPool pool) {
		this.pool = pool;
	}

	@Override
	public Object resource() {
		return this.pool.getResource();
	}

}
