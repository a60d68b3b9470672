/*
 * Checks that a login stored in UserConfiguration before launch shows on start: the login frame is
 * visible and the username field holds the stored address.
 */
package com.pelmevio.facturagorila.activity;

import android.view.View;
import android.widget.EditText;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends PruebaApp {

    @Test
    public void muestraElIngresoConElUsuarioGuardado() {
        UserConfiguration.getInstance().setLogin("ana@ejemplo.mx", null);

        MainActivity main = iniciarApp();

        assertEquals(View.VISIBLE, main.findViewById(R.id.loginFrameLayout).getVisibility());
        // The view under usernameEditText is a FloatLabel, so it is cast and its inner EditText is
        // read for the text.
        EditText usuario = ((FloatLabel) main.findViewById(R.id.usernameEditText)).getEditText();
        assertEquals("ana@ejemplo.mx", usuario.getText().toString());
    }
}
