/*
 * Pairs a bank name with an account string under a numeric id.
 */
package com.pelmevio.facturagorila.data;

public class CuentaBancaria extends BaseDataObject {
    private int CuentaBancariaId;
    private String Banco;
    private String Cuenta;

    public int getCuentaBancariaId() {
        return CuentaBancariaId;
    }

    public void setCuentaBancariaId(int cuentaBancariaId) {
        CuentaBancariaId = cuentaBancariaId;
    }

    public String getBanco() {
        return Banco;
    }

    public void setBanco(String banco) {
        Banco = banco;
    }

    public String getCuenta() {
        return Cuenta;
    }

    public void setCuenta(String cuenta) {
        Cuenta = cuenta;
    }

    @Override
    public String toString() {
        // Shows only the account string, so a list of these displays accounts; it returns null
        // when Cuenta was never set.
        return getCuenta();
    }
}
