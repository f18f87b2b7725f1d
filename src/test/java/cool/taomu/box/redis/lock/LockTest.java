/*
 * Takes and releases a Redisson lock on each server layout: the single server bound by Example, a
 * cluster, a master with one replica, and a sentinel. The cluster, master-slave and sentinel
 * clients come from anonymous provider subclasses whose configure override supplies the addresses,
 * after which get returns the client. RedisLock adapts a plain Lock to AbsLock so that closing it
 * can be tested.
 */
package cool.taomu.box.redis.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.junit.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.MasterSlaveServersConfig;
import org.redisson.config.SentinelServersConfig;

import com.google.inject.Guice;

import cool.taomu.box.redis.Example;

public class LockTest {

	/**
	 * Owns the client it is given: shuts it down in finally, even when an assertion fails, so each
	 * test leaves no client running.
	 */
	private static void assertLocks(RedissonClient client, String name) {
		try {
			RLock lock = client.getLock(name);
			lock.lock();
			assertTrue(lock.isHeldByCurrentThread());
			lock.unlock();
			assertFalse(lock.isLocked());
		} finally {
			client.shutdown();
		}
	}

	@Test
	public void singleServer() {
		assertLocks(Guice.createInjector(new Example()).getInstance(RedissonClient.class), "lock:single");
	}

	@Test
	public void cluster() {
		assertLocks(new RedissonClientClusterProvider() {
			@Override
			public void configure(ClusterServersConfig config) {
				config.addNodeAddress("redis://127.0.0.1:6393");
			}
		}.get(), "lock:cluster");
	}

	@Test
	public void masterSlave() {
		assertLocks(new RedissonClientMasterSlaveProvider() {
			@Override
			public void configure(MasterSlaveServersConfig config) {
				config.setMasterAddress("redis://127.0.0.1:6391").addSlaveAddress("redis://127.0.0.1:6392");
			}
		}.get(), "lock:master-slave");
	}

	@Test
	public void sentinel() {
		assertLocks(new RedissonClientSentinelProvider() {
			@Override
			public void configure(SentinelServersConfig config) {
				// Only one sentinel address is given, and Redisson's check of the sentinel list is
				// turned off.
				config.setMasterName("mymaster").addSentinelAddress("redis://127.0.0.1:26391").setCheckSentinelsList(false);
			}
		}.get(), "lock:sentinel");
	}

	/**
	 * Forwards every Lock method to the wrapped lock; closingUnlocks expects closing it, through
	 * AbsLock, to release the wrapped lock.
	 */
	static class RedisLock extends AbsLock {

		private final Lock lock;

		RedisLock(Lock lock) {
			this.lock = lock;
		}

		public void lock() {
			lock.lock();
		}

		public void lockInterruptibly() throws InterruptedException {
			lock.lockInterruptibly();
		}

		public boolean tryLock() {
			return lock.tryLock();
		}

		public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
			return lock.tryLock(time, unit);
		}

		public void unlock() {
			lock.unlock();
		}

		public Condition newCondition() {
			return lock.newCondition();
		}

	}

	@Test
	public void closingUnlocks() {
		RedissonClient client = Guice.createInjector(new Example()).getInstance(RedissonClient.class);
		try {
			RLock rlock = client.getLock("lock:closing");
			try (RedisLock lock = new RedisLock(rlock)) {
				lock.lock();
				assertTrue(rlock.isLocked());
			}
			// The try block closed the wrapper, which must have released the Redisson lock.
			assertFalse(rlock.isLocked());
		} finally {
			client.shutdown();
		}
	}

}
