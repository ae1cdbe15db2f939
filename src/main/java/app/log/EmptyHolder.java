/*
 * Final class with no members or behavior of its own.
 */
package app.log;

public final class EmptyHolder {

}
