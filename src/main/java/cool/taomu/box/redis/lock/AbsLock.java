/*
 * Makes an ILock usable in try-with-resources, since closing it simply calls unlock.
 */
package cool.taomu.box.redis.lock;

public abstract class AbsLock implements ILock {

	@Override
    public void close() {
        unlock();
    }
}
