/*
 * Tag-based wrapper over Android's Log in which each level is guarded by its own boolean flag. The
 * constructor takes the tag from the argument's toString and sets every flag to false; each
 * logging method first asks its level's getter and calls Log only when that returns true.
 */
package cz.msebera.android.httpclient.c;

import android.util.Log;

public class e {

    private String a;

    private boolean b;
    private boolean c;

    private boolean d;
    private boolean e;
    private boolean f;

    public e(final Object tag){

        // A null tag throws here, because toString is called on it directly.
        this.a = tag.toString();
        this.b = false;
        this.c = false;
        this.d = false;
        this.e = false;
        this.f = false;
    }

    /**
     * Debug guard; reads field b.
     */
    public boolean a(){
        return b;
    }
    public void a(final Object log){
        if(a()){
            Log.d(a, log.toString());
        }
    }

    public void a(final Object log, final Throwable throwable){
        if(a()){
            Log.d(a, log.toString(), throwable);
        }
    }

    /**
     * Error guard; reads field c.
     */
    public boolean b(){
        return c;
    }
    public void b(final Object log){
        if(b()){
            Log.e(a, log.toString());
        }
    }

    /**
     * Warning guard; reads field e and controls both warning overloads below.
     */
    public boolean c(){
        return e;
    }
    public void c(final Object log){
        if(c()){
            Log.w(a, log.toString());
        }
    }
    /**
     * Although named like the error method, this logs at warning level and is gated by c(), not
     * b().
     */
    public void b(final Object log, final Throwable throwable){
        if(c()){
            Log.w(a, log.toString(), throwable);
        }
    }

    /**
     * Info guard; reads field f.
     */
    public boolean d(){
        return f;
    }
    public void d(final Object log){
        if(d()){
            Log.i(a, log.toString());
        }
    }
}
