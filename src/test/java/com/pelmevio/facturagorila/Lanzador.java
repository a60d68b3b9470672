package com.pelmevio.facturagorila;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.activity.MainActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the launcher intent against the service that
 * -Dfacturagorila.servicio names, runs its main loop for a while and prints the texts its screen
 * shows. Not a test: its name keeps it out of `mvn test`; the README says how to run it.
 */
public class Lanzador extends PruebaApp {

    @Test
    public void lanzar() throws InterruptedException {
        MainActivity main = iniciarApp();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Pantalla de " + main.getTitle() + ":");
        imprimir(main.getWindow().getDecorView());
    }

    private static void imprimir(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                imprimir(group.getChildAt(i));
            }
        }
    }
}
