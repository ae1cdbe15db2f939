/*
 * Generic interface that nests a callback interface receiving one b_2 value.
 */
package h3;

public interface a_2<T> {

    interface a_3<T> {
        void a(b_2<T> value);
    }
}
