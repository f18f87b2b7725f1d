/*
 * Hands out an untyped client object that callers cast to the client type.
 */
package cool.taomu.box.inter;

public interface IDataSource {

	Object resource();

}
