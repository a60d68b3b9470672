package com.pelmevio.facturagorila;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import servicio.ServicioFacturacion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: the local invoicing service (started once, before the app
 * reads FGClient.kServiceURL), the spice service bound as Android would bind it, fresh settings,
 * and the activities started through the program's own intents, stopped afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    public static final String USUARIO = "demo@ejemplo.mx";
    public static final String CONTRASENA = "Demo1234";

    protected Application app;
    private ServiceController<FGSpringAndroidSpiceService> spice;
    private final List<ActivityController<?>> iniciadas = new ArrayList<ActivityController<?>>();

    @Before
    public void prepararAnfitrion() {
        // One service for the whole run, unless -Dfacturagorila.servicio names a running one.
        if (System.getProperty("facturagorila.servicio") == null) {
            System.setProperty("facturagorila.servicio", ServicioFacturacion.iniciar(0).getUrlBase());
        }
        app = RuntimeEnvironment.getApplication();
        UserConfiguration.getInstance().setContext(app);
        FGClient.getInstance().logOut();
        spice = Robolectric.buildService(FGSpringAndroidSpiceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FGSpringAndroidSpiceService.class),
                spice.get().onBind(new Intent(app, FGSpringAndroidSpiceService.class)));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void cerrarAnfitrion() {
        for (ActivityController<?> controller : iniciadas) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        spice.destroy();
        // The Dropbox client is a process-wide singleton bound to this test's context.
        if (DropboxClient.getInstance().getAccountManager() != null) {
            DropboxClient.getInstance().unLink();
        }
    }

    protected <A extends Activity> A iniciar(Class<A> clase, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(clase, intent).setup();
        iniciadas.add(controller);
        return controller.get();
    }

    /** The controller of an activity started here, to take it through its life cycle. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> ActivityController<A> controlador(A actividad) {
        for (ActivityController<?> controller : iniciadas) {
            if (controller.get() == actividad) return (ActivityController<A>) controller;
        }
        throw new AssertionError("no se inició " + actividad);
    }

    /** Whether the form's loading overlay (loading_layer, last in formLayout) is attached and showing. */
    protected static boolean esperaVisible(Activity form) {
        ViewGroup raiz = (ViewGroup) form.findViewById(R.id.formLayout);
        View ultima = raiz.getChildAt(raiz.getChildCount() - 1);
        return ultima instanceof FrameLayout && ((FrameLayout) ultima).getChildAt(0) instanceof ProgressBar
                && ultima.getVisibility() == View.VISIBLE;
    }

    /** The launcher intent, as the home screen sends it. */
    protected MainActivity iniciarApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return iniciar(MainActivity.class, intent);
    }

    /** Logs in with the stored login at launch and waits for the user. */
    protected MainActivity entrar() {
        UserConfiguration.getInstance().setLogin(USUARIO, CONTRASENA);
        MainActivity main = iniciarApp();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return FGClient.getInstance().getUser() != null;
            }
        });
        return main;
    }

    /** Runs the main looper until the condition holds; RoboSpice does its HTTP on its own threads. */
    protected static void esperar(Callable<Boolean> condicion) {
        long limite = System.currentTimeMillis() + 15000;
        try {
            while (!condicion.call()) {
                assertTrue("la condición no se cumplió a tiempo", System.currentTimeMillis() < limite);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
