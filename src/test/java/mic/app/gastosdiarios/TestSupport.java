package mic.app.gastosdiarios;

import com.android.vending.billing.PlayBilling;

import java.io.File;
import java.lang.reflect.Field;

import local.server.LocalServer;

/** What several tests share: the replacement servers and the billing answer. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Installs the replacement servers on a fresh folder and returns it. */
    public static File installServer(String name) {
        File dir = new File("target/test-server/" + name + "-" + System.nanoTime());
        LocalServer.install(dir);
        return dir;
    }

    /** Sets the billing stand-in to paid or unpaid; only tests may do this. */
    public static void setPro(boolean paid) throws Exception {
        Field field = PlayBilling.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }
}
