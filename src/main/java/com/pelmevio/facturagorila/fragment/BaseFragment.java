/*
 * Shared helpers for the app's fragments: date and money formatting, plus calls that hide the
 * keyboard or show a message through the host activity. Each host call is skipped when the
 * fragment is detached, and the host must be a BaseActivity for its cast to succeed. The money
 * formatter is built on first use and then kept in a field for reuse.
 */
package com.pelmevio.facturagorila.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.pelmevio.facturagorila.activity.BaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class BaseFragment extends Fragment {
    /**
     * Null until the first formatMoney call, then reused for every later call on this fragment.
     */
    private DecimalFormat dec;

    protected String formatDate(Date date) {
        return date == null ? "" : DateFormat.format("dd/MM/yyyy", date).toString();
    }

    protected String formatMoney(BigDecimal money) {

        // A null amount is shown as zero, so the result is "$0.00" rather than an exception.
        if (money == null) money = BigDecimal.ZERO;

        if (this.dec == null) {
            this.dec = generateMoneyFormatter();
        }

        return dec.format(money);
    }

    protected String formatMoney(BigDecimal money, String currency) {
        return TextUtils.isEmpty(currency) ? formatMoney(money) : String.format("%s %s", formatMoney(money), currency);
    }

    public void hideKeyboard() {
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            act.hideKeyboard();
        }
    }

    /**
     * Gives "$" then grouped digits with exactly two decimals, e.g. 1234.5 becomes "$1,234.50".
     * Separators are forced to '.' and ',' regardless of the locale's defaults.
     */
    public static DecimalFormat generateMoneyFormatter() {
        DecimalFormatSymbols dsf = new DecimalFormatSymbols(new Locale("es", "MX"));
        dsf.setDecimalSeparator('.');
        dsf.setGroupingSeparator(',');
        DecimalFormat df = new DecimalFormat("$###,##0.##", dsf);
        df.setMinimumFractionDigits(2);

        return df;
    }

    public void showMessage(int title, String message, int icon, boolean removeActivityOnOk) {
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            act.showMessage(title, message, icon, removeActivityOnOk);
        }
    }


}
