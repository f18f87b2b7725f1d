/*
 * Exercises RedisQueue as a blocking queue whose items live in Redis database 1 on 6391, so a
 * queue on one connection sees what a queue on another added. Each test starts from a flushed
 * database and covers oldest-first order, blocking and timed takes, iteration that removes
 * nothing, and bounded draining.
 */
package cool.taomu.box.redis.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisQueueTest {

	private Jedis producer;

	private Jedis consumer;

	@Before
	public void connect() {
		// Both connections pick database 1 through the URI path, so flushing it once in connect
		// empties it for both.
		producer = new Jedis("redis://127.0.0.1:6391/1");
		consumer = new Jedis("redis://127.0.0.1:6391/1");
		producer.flushDB();
	}

	@After
	public void close() {
		producer.close();
		consumer.close();
	}

	@Test
	public void valuesComeBackOldestFirstOnAnotherConnection() throws Exception {
		RedisQueue<Serializable> out = new RedisQueue<>(producer);
		RedisQueue<Serializable> in = new RedisQueue<>(consumer);
		assertNull(in.peek());
		out.offer("中文");
		out.add(42);
		out.put("last");
		// Counted through the consumer's connection, so the three items were stored on the server.
		assertEquals(3, in.size());
		assertEquals("中文", in.peek());
		assertEquals("中文", in.poll());
		// The integer comes back as an Integer equal to 42, so item types survive the trip.
		assertEquals(42, in.take());
		assertEquals("last", in.take());
		ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
		// take blocks until this offer runs about 200 ms later on another thread.
		later.schedule(() -> out.offer("later"), 200, TimeUnit.MILLISECONDS);
		assertEquals("later", in.take());
		later.shutdown();
	}

	@Test
	public void iterationKeepsTheQueueAsItWas() {
		RedisQueue<String> queue = new RedisQueue<>(producer);
		assertFalse(queue.iterator().hasNext());
		queue.addAll(List.of("alpha", "beta", "gamma"));
		// toString and stream show all items oldest first without removing them, since the polls
		// below still return alpha and then beta.
		assertEquals("[alpha, beta, gamma]", queue.toString());
		assertEquals(List.of("alpha", "beta", "gamma"), queue.stream().collect(Collectors.toList()));
		assertEquals("alpha", queue.poll());
		assertEquals("beta", queue.poll());
	}

	@Test
	public void timedPollAnswersAnItemOrNullInTime() throws Exception {
		RedisQueue<String> queue = new RedisQueue<>(producer);
		queue.offer("alpha");
		assertEquals("alpha", queue.poll(300, TimeUnit.MILLISECONDS));
		long start = System.nanoTime();
		// On an empty queue the timed poll gives null; the 5-second bound only guards against it
		// blocking.
		assertNull(queue.poll(300, TimeUnit.MILLISECONDS));
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
	}

	@Test(timeout = 5000)
	public void pollAndClearAnswerAtOnceOnAnEmptyQueue() {
		RedisQueue<String> queue = new RedisQueue<>(producer);
		assertNull(queue.poll());
		queue.addAll(List.of("alpha", "beta"));
		queue.clear();
		assertEquals(0, queue.size());
	}

	@Test
	public void drainToMovesTheOldestUpToTheLimit() {
		RedisQueue<String> queue = new RedisQueue<>(producer);
		queue.addAll(List.of("alpha", "beta", "gamma"));
		List<String> drained = new ArrayList<>();
		// A limit of 2 moves alpha and beta and leaves gamma; the unlimited call then moves the
		// one left, and a drain of the empty queue returns 0.
		assertEquals(2, queue.drainTo(drained, 2));
		assertEquals(List.of("alpha", "beta"), drained);
		assertEquals(1, queue.size());
		assertEquals(1, queue.drainTo(drained));
		assertEquals(List.of("alpha", "beta", "gamma"), drained);
		assertEquals(0, queue.drainTo(drained));
	}

}
