/*
 * Stores the app's user settings in one private SharedPreferences file behind a lazily created
 * singleton. setContext opens that file, loads any saved password into memory and drops the cached
 * receipt types. The getters read the file, so calling them before setContext fails. The password
 * lives in a field for the session and goes to the file only while saving is on. Receipt types are
 * kept as one comma-joined string and cached as a list; addReceiptType and removeReceiptType
 * change only that list, and persistReceiptType writes it back.
 */
package com.pelmevio.facturagorila.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelmevio.facturagorila.data.LocalPayment;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the device user kept in SharedPreferences: the login, whether the password is saved,
 * the receipt types shown as tabs and the last store payment. setContext must be called first.
 */
public class UserConfiguration {

    private static final String PREFERENCES_NAME = "UserConfiguration";
    private static final String USER_KEY = "user";
    private static final String PASSWORD_KEY = "password";
    private static final String SAVE_PASSWORD_KEY = "savePassword";
    private static final String RECEIPT_TYPES_KEY = "receiptTypes";
    private static final String ASKED_RECEIPT_TYPES_KEY = "alreadyAskedReceiptTypes";
    private static final String LAST_PAYMENT_KEY = "lastPayment";

    private static UserConfiguration sharedInstance = null;

    private SharedPreferences preferences;
    // The password of this session; it reaches the preferences only while save-password is on.
    private String password;
    private List<ReceiptType> receiptTypes;

    protected UserConfiguration() {

    }

    public static UserConfiguration getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new UserConfiguration();
        }
        return sharedInstance;
    }

    public void setContext(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Null when no password was saved, so existLogin is false until setLogin gives one.
        password = preferences.getString(PASSWORD_KEY, null);
        // Cleared so the types are read again from this context's file.
        receiptTypes = null;
    }

    public String getUserName() {
        return preferences.getString(USER_KEY, "");
    }

    public String getPassword() {
        return password;
    }

    public boolean existLogin() {
        return getUserName().length() > 0 && password != null && password.length() > 0;
    }

    /**
     * setLogin(null, null) clears the stored login.
     */
    public void setLogin(String user, String pass) {
        // A null user removes the key, since SharedPreferences treats putString with null as
        // remove; getUserName then returns an empty string.
        password = pass;
        storePassword(preferences.edit().putString(USER_KEY, user), getSavePassword());
    }

    public boolean getSavePassword() {
        // Defaults to true, so the password is saved unless the user turns this off.
        return preferences.getBoolean(SAVE_PASSWORD_KEY, true);
    }

    public void setSavePassword(boolean save) {
        // Turning saving off removes the stored password at once; turning it on writes the current
        // session password.
        storePassword(preferences.edit().putBoolean(SAVE_PASSWORD_KEY, save), save);
    }

    private void storePassword(SharedPreferences.Editor editor, boolean save) {
        if (save && password != null) {
            editor.putString(PASSWORD_KEY, password);
        } else {
            editor.remove(PASSWORD_KEY);
        }
        editor.apply();
    }

    /**
     * The order of the list is the order of the tabs. Until the user chooses, only Factura is shown.
     */
    public List<ReceiptType> getReceiptsTypes() {
        if (receiptTypes == null) {
            receiptTypes = new ArrayList<ReceiptType>(6);
            String stored = preferences.getString(RECEIPT_TYPES_KEY, null);
            // Null means the types were never chosen and gives Factura; an empty string means the
            // user chose none and gives an empty list.
            if (stored == null) {
                receiptTypes.add(ReceiptType.Factura);
            } else if (stored.length() > 0) {
                for (String name : stored.split(",")) {
                    receiptTypes.add(ReceiptType.fromString(name));
                }
            }
        }
        return receiptTypes;
    }

    public boolean isReceiptTypeEnabled(ReceiptType type) {
        return getReceiptsTypes().contains(type);
    }

    public boolean receiptTypesConfigured() {
        return preferences.contains(RECEIPT_TYPES_KEY);
    }

    public void changeReceiptTypes(List<ReceiptType> types) {
        // Copied, so later changes to the caller's list do not reach the tabs.
        receiptTypes = new ArrayList<ReceiptType>(types);
        persistReceiptType();
    }

    public void addReceiptType(ReceiptType type) {
        if (!isReceiptTypeEnabled(type)) {
            // Changes only the cached list; the file keeps the old types until persistReceiptType
            // runs.
            getReceiptsTypes().add(type);
        }
    }

    public void removeReceiptType(ReceiptType type) {
        getReceiptsTypes().remove(type);
    }

    public void persistReceiptType() {
        StringBuilder names = new StringBuilder();
        for (ReceiptType type : getReceiptsTypes()) {
            if (names.length() > 0) {
                names.append(",");
            }
            // The names written here are read back through ReceiptType.fromString in
            // getReceiptsTypes.
            names.append(type.toString());
        }
        preferences.edit().putString(RECEIPT_TYPES_KEY, names.toString()).apply();
    }

    public boolean getAlreadyAskedReceiptTypes() {
        return preferences.getBoolean(ASKED_RECEIPT_TYPES_KEY, false);
    }

    public void updateAlreadyAskedReceiptTypes() {
        preferences.edit().putBoolean(ASKED_RECEIPT_TYPES_KEY, true).apply();
    }

    public LocalPayment getLastPayment() {
        String json = preferences.getString(LAST_PAYMENT_KEY, null);
        return json == null ? null : new Gson().fromJson(json, LocalPayment.class);
    }

    public void setLastPayment(LocalPayment payment) {
        // Gson writes a null payment as the text null, which getLastPayment reads back as null.
        preferences.edit().putString(LAST_PAYMENT_KEY, new Gson().toJson(payment)).apply();
    }
}
