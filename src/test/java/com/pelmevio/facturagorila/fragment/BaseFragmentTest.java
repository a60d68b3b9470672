/*
 * Checks the money formatter the fragments share: a dollar sign, comma thousands separators and a
 * period before the decimals.
 */
package com.pelmevio.facturagorila.fragment;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;

public class BaseFragmentTest {

    /** The dashboard's MXN totals: always two decimals, ',' for thousands, '.' for decimals. */
    @Test
    public void formatoDeDinero() {
        DecimalFormat dinero = BaseFragment.generateMoneyFormatter();
        assertEquals("$1,234.50", dinero.format(new BigDecimal("1234.5")));
        assertEquals("$0.00", dinero.format(BigDecimal.ZERO));
        // Extra decimals are rounded away, so 1234567.891 shows as 1,234,567.89.
        assertEquals("$1,234,567.89", dinero.format(new BigDecimal("1234567.891")));
    }
}
