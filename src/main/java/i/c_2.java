/*
 * On a(), fetches the delegate via y() and calls g(), then a with the "androidx:appcompat" key,
 * then j, in that order.
 */
package i;

public final class c_2 implements e.b_2 {
    public final d_2 a;

    public c_2(d_2 a) {
        this.a = a;
    }

    @Override
    public final void a(d.h_2 source) {
        d_2 activity = this.a;
        f_2 delegate = activity.y();
        delegate.g();
        activity.u_2.b.a("androidx:appcompat");
        delegate.j();
    }
}
