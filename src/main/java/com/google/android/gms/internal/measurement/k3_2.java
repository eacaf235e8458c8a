package com.google.android.gms.internal.measurement;

/** Builder of the default event parameters message (l3_2). */
public final class k3_2 {
    public l3_2 q = new l3_2();
    private boolean built;

    /** Makes the message writable again after a build. */
    public void d() {
        if (built) {
            l3_2 copy = new l3_2();
            copy.time = q.time;
            copy.params.addAll(q.params);
            q = copy;
            built = false;
        }
    }

    public void f(o3_2 param) {
        d();
        q.params.add(param);
    }

    public Object b() {
        built = true;
        return q;
    }
}
