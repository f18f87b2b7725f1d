/*
 * Joins the standard Lock contract with AutoCloseable so that a lock can be released by
 * try-with-resources.
 */
package cool.taomu.box.redis.lock;

import java.util.concurrent.locks.Lock;

public interface ILock extends Lock,AutoCloseable {

   
}
