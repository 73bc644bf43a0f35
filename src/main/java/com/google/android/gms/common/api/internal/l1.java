/*
 * Abstract base typed by a client A (bounded by a_2.c_2) and a type L; subclasses implement a(A,
 * f<Void>), which may throw RemoteException.
 */
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public abstract class l1<A extends com.google.android.gms.common.api.a_2.c_2, L> {

    public final void a() {
        throw null;
    }

    protected abstract void a(A client, c.d.a.c.f.f<Void> taskSource) throws RemoteException;
}
