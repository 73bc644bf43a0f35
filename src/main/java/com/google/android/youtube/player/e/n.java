/*
 * Adapter implementing d_2 that forwards each call to the held f instance and rethrows any
 * RemoteException wrapped in l, so callers never handle the checked exception. The constructor
 * fixes both collaborators. Most methods touch only b, while a(boolean) also updates a and then
 * calls a.c().
 */
package com.google.android.youtube.player.e;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

public final class n implements com.google.android.youtube.player.d_2 {
    private d_2 a;
    private f b;

    /**
     * Each argument is passed with its message to b_2.a before it is cast and stored; both fields
     * are set only here.
     */
    public n(d_2 connectionClient, f embeddedPlayer) {
        com.google.android.youtube.player.e.b_2.a(connectionClient, "connectionClient cannot be null");
        this.a = (d_2) connectionClient;
        com.google.android.youtube.player.e.b_2.a(embeddedPlayer, "embeddedPlayer cannot be null");
        this.b = (f) embeddedPlayer;
    }

    @Override
    public final void a() {
        // Runs the same sequence as a(boolean) with true, including the trailing a.c() call.
        a(true);
    }

    public final void a(Configuration configuration) {
        try {
            this.b.a(configuration);
        } catch (RemoteException e) {
            // Every forwarding method below repeats this catch, turning a RemoteException into l.
            throw new l(e);
        }
    }

    @Override
    public final void a(List<String> list, int i, int j) {
        try {
            this.b.a(list, i, j);
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    /**
     * Sends value to b first and then to a; a.c() sits outside the try, so it runs only when
     * neither call threw.
     */
    public final void a(boolean value) {
        try {
            this.b.a(value);
            this.a.a(value);
        } catch (RemoteException e) {
            throw new l(e);
        }
        this.a.c();
    }

    /**
     * The names are crossed: this a(int, KeyEvent) delegates to b.b, while b(int, KeyEvent) below
     * delegates to b.a.
     */
    public final boolean a(int i, KeyEvent keyEvent) {
        try {
            return this.b.b(i, keyEvent);
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final boolean a(Bundle bundle) {
        try {
            return this.b.b(bundle);
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final View b() {
        try {
            // The result of b.f() is passed through q.a and cast to View; a non-View result raises
            // ClassCastException rather than l.
            return (View) q.a(this.b.f());
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void b(boolean value) {
        try {
            this.b.b(value);
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final boolean b(int i, KeyEvent keyEvent) {
        try {
            return this.b.a(i, keyEvent);
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void c() {
        try {
            this.b.k();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void d() {
        try {
            this.b.e();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void e() {
        try {
            this.b.g();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void f() {
        try {
            this.b.h();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void g() {
        try {
            this.b.j();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final void h() {
        try {
            this.b.i();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }

    public final Bundle i() {
        try {
            return this.b.d();
        } catch (RemoteException e) {
            throw new l(e);
        }
    }
}
