/*
 * Every test class calls reset in its setup, then startWebService or noWebService to choose where
 * PostTask sends, and waitFor after any action whose result arrives on the main looper. All of it
 * acts on process-wide state: a system property, static fields and the default Realm. Because of
 * that, reset must run before each test.
 */
package net.dalrolix.world.numberbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import net.evdavex.models.BlokedNumbers;
import net.evdavex.receivers.IncommingCallsReceiver;
import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.PostTask;

import webservice.WebServiceStub;

/**
 * The tests' shared steps: the web-service stand-in, waiting on background work, and clearing
 * what the app keeps in static fields between tests.
 */
public final class TestSupport {

    public static WebServiceStub startWebService() throws Exception {
        // The stub answers from the numbers file, and its url becomes the server property that
        // every request reads.
        WebServiceStub stub = new WebServiceStub("stubs/webservice/numbers.txt", 0);
        System.setProperty(PostTask.SERVER_PROPERTY, stub.url());
        return stub;
    }

    /** Points the app at a port where nothing listens. */
    public static void noWebService() throws Exception {
        // Binding to port 0 takes a free port, and closing it at once leaves that port with
        // nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty(PostTask.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
    }

    /** Runs the main looper, where background work reports back, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. Each pass sleeps 10 ms so background threads can progress, idles the
        // looper to deliver what they posted, then checks again. A condition that throws ends the
        // wait with that exception.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void reset() throws Exception {
        for (BlokedNumbers number : Realm.getDefaultInstance().where(BlokedNumbers.class).findAll()) {
            number.deleteFromRealm();
        }
        // Private statics are set by reflection, so these names must match the declared fields
        // exactly or getDeclaredField throws.
        setStatic(CashingSqlitOpenHelper.class, "instance", null);
        setStatic(IncommingCallsReceiver.class, "PhoneListener", null);
        setStatic(IncommingCallsReceiver.class, "lastState", "");
        MainActivity.showSearch = false;
        System.clearProperty(PostTask.SERVER_PROPERTY);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
