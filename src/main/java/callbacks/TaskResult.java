/*
 * Names the a3.a_2 interface with a3.g_2 fixed as its second type argument, leaving the result
 * type open.
 */
package callbacks;

public interface TaskResult<R> extends a3.a_2<R, a3.g_2> {

}
