/*
 * Operation a form performs, stored as a fixed integer so it survives the instance-state Bundle.
 * fromInteger reverses getValue and falls back to INSERT for unknown values.
 */
package com.pelmevio.facturagorila.activity.form;

public enum FormOperationType {
    INSERT(0),
    UPDATE(1),
    CANCEL(2),
    DELETE(3);

    private final int value;

    private FormOperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FormOperationType fromInteger(int x) {
        switch(x) {
            case 0:
                return INSERT;
            case 1:
                return UPDATE;
            case 2:
                return CANCEL;
            case 3:
                return DELETE;
        }
        return INSERT;
    }
}
