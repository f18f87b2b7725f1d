/*
 * Writes and reads a key through each data source against local servers: a pooled standalone
 * connection, a cluster, and the sentinel source that the Example module binds.
 */
package cool.taomu.box.redis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.inject.Guice;

import cool.taomu.box.inter.IDataSource;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

public class DataSourceTest {

	@Test
	public void poolHandsOutJedis() {
		try (JedisPool pool = new JedisPool("127.0.0.1", 6391)) {
			try (Jedis jedis = (Jedis) new RedisDataSource(pool).resource()) {
				jedis.set("test:standalone", "1");
				assertEquals("1", jedis.get("test:standalone"));
			}
			// Closing the pooled Jedis returns it to the pool, so one idle connection remains.
			assertEquals(1, pool.getNumIdle());
		}
	}

	@Test
	public void clusterStoresAndReadsKeys() {
		try (JedisCluster cluster = (JedisCluster) new RedisClusterDataSource(new JedisCluster(new HostAndPort("127.0.0.1", 6393))).resource()) {
			cluster.set("test:cluster", "2");
			assertEquals("2", cluster.get("test:cluster"));
		}
	}

	@Test
	public void sentinelProviderWritesOnMaster() {
		IDataSource source = Guice.createInjector(new Example()).getInstance(IDataSource.class);
		// A second, direct connection to 6391 checks that the sentinel-provided connection wrote
		// to that server.
		try (Jedis jedis = (Jedis) source.resource(); Jedis master = new Jedis("127.0.0.1", 6391)) {
			jedis.set("test:sentinel", "3");
			assertEquals("3", master.get("test:sentinel"));
		}
	}

}
