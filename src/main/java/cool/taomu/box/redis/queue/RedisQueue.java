/*
 * Provides an unbounded FIFO BlockingQueue backed by a single Redis list, using the Jedis
 * connection it was given. Elements are Java-serialized and stored as ISO-8859-1 strings. offer
 * pushes at the head with LPUSH, and every removal pops from the tail with RPOP or BRPOP, so the
 * oldest element leaves first. The blocking methods never wait to insert, and they wait on Redis
 * only when taking.
 */
package cool.taomu.box.redis.queue;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.commons.lang3.SerializationUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.util.KeyValue;

public class RedisQueue<T extends Serializable> extends AbstractQueue<T> implements BlockingQueue<T> {

	private Jedis jedis;

	public RedisQueue() {
		super();
	}

	public RedisQueue(Jedis jedis) {
		super();
		this.jedis = jedis;
	}

	/**
	 * 迭代
	 * @param <T>
	 */
	@SuppressWarnings({ "unchecked" })
	public static final class Itr<T extends Serializable> implements Iterator<T> {

		// Holds a snapshot of the list, already in oldest-first order, taken when the iterator was
		// built, so later queue changes do not appear here.
		private final Object[] array;

		private int cursor;

		private int lastRet = -1;
		
		public Itr(Object[] array) {
			this.array = array;
		}

		@Override
		public boolean hasNext() {
			return this.cursor < this.array.length;
		}

		@Override
		public T next() {
			if (this.cursor >= this.array.length) {
				throw new NoSuchElementException();
			}
			int i = this.cursor++;
			this.lastRet = i;
			String result = (String) this.array[this.lastRet];
			return SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1));
		}

		@Override
		public void remove() {
			if (this.lastRet < 0) {
				throw new IllegalStateException();
			}
			this.lastRet = -1;
		}

		@Override
		public void forEachRemaining(final Consumer<? super T> action) {
			Objects.requireNonNull(action);
			Object[] a = this.array;
			int size = a.length;
			int i = this.cursor;
			if (i < size) {
				this.lastRet = -1;
				// The cursor is moved to the end before the action runs, so the iterator is
				// exhausted even if the action throws partway through.
				this.cursor = a.length;
				for (; i < a.length; i++) {
					String result = (String) a[i];
					action.accept(SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1)));
				}
				this.lastRet = a.length - 1;
			}
		}
	}

	@Override
	public Spliterator<T> spliterator() {
		return Spliterators.spliterator(this, Spliterator.ORDERED);
	}

	/**
	 * This Redis key is fixed, so every RedisQueue on the same server reads and writes the same
	 * list.
	 */
	private String queueName = "Taomu-Redis-Network-Queue";

	@Override
	public Iterator<T> iterator() {
		// LRANGE 0 -1 reads the whole list from head to tail, which is newest first, and reversing
		// it gives poll order. For example, offering a, b, c stores [c, b, a], which iterates as
		// a, b, c.
		List<String> results = jedis.lrange(queueName, 0, -1);
		Collections.reverse(results);
		return new Itr<>(results.toArray());
	}

	@Override
	public int size() {
		long length = jedis.llen(queueName);
		return (int) length;
	}

	@Override
	public boolean offer(T e) {
		byte[] result = SerializationUtils.serialize(e);
		// ISO-8859-1 maps bytes 0 to 255 one-to-one onto chars, so decoding with the same charset
		// recovers the exact serialized bytes.
		String msg = new String(result, StandardCharsets.ISO_8859_1);
		jedis.lpush(queueName, msg);
		return true;
	}

	@Override
	public T peek() {
		String result = jedis.rpop(queueName);
		if (result == null) {
			return null;
		}
		// put the element back at the tail it was taken from
		jedis.rpush(queueName, result);
		return SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public T poll() {
		String result = jedis.rpop(queueName);
		if (result == null) {
			return null;
		}
		return SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public int drainTo(Collection<? super T> c) {
		return drainTo(c, Integer.MAX_VALUE);
	}

	@Override
	public int drainTo(Collection<? super T> c, int maxElements) {
		int count = 0;
		String result;
		// The limit is checked before popping, so no element is popped and then dropped once
		// maxElements is reached, and an empty list ends the loop early.
		while (count < maxElements && (result = jedis.rpop(queueName)) != null) {
			c.add(SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1)));
			count++;
		}
		return count;
	}

	@Override
	public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
		// Pushing never waits, so the timeout is ignored; add from AbstractQueue delegates to
		// offer, which always succeeds.
		return add(e);
	}

	@Override
	public T poll(long timeout, TimeUnit unit) throws InterruptedException {
		// brpop counts seconds, and 0 waits forever
		double seconds = Math.max(unit.toMillis(timeout), 1) / 1000.0;
		KeyValue<String, String> result = jedis.brpop(seconds, queueName);
		if (result == null) {
			return null;
		}
		return SerializationUtils.<T>deserialize(result.getValue().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public void put(T e) throws InterruptedException {
		add(e);
	}

	@Override
	public int remainingCapacity() {
		return Integer.MAX_VALUE;
	}

	@Override
	public T take() throws InterruptedException {
		// An int timeout of 0 blocks until an element arrives, and the reply lists the key and
		// then the value, so index 1 is the popped element.
		String result = jedis.brpop(0, queueName).get(1);
		return SerializationUtils.<T>deserialize(result.getBytes(StandardCharsets.ISO_8859_1));
	}

}
