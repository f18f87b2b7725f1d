/*
 * Adapts any Jedis pool, such as the sentinel pool built by the abstract provider, to IDataSource;
 * each resource call borrows a Jedis connection.
 */
package cool.taomu.box.redis;

import cool.taomu.box.inter.IDataSource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.util.Pool;

public class RedisSentinelDataSource implements IDataSource {

	private Pool<Jedis> pool;

	public RedisSentinelDataSource(Pool<Jedis> pool) {
		this.pool = pool;
	}

	@Override
	public Object resource() {
		return this.pool.getResource();
	}

}
