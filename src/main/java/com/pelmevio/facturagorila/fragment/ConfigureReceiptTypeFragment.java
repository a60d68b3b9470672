/*
 * Lets the user choose which receipt types are enabled. onCreateView builds six checkboxes and
 * sets each one from the UserConfiguration singleton. save writes each checkbox back to that same
 * configuration as an add or a remove, then persists it. save reads the checkbox fields, so it
 * must run only after onCreateView has assigned them.
 */
package com.pelmevio.facturagorila.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.UserConfiguration;

public class ConfigureReceiptTypeFragment extends BaseFragment {
    /**
     * Each checkbox stands for one ReceiptType. All six fields are null until onCreateView runs.
     */
    private CheckBox facturaCheckBox;
    private CheckBox arrendamientoCheckBox;
    private CheckBox cartaCheckBox;
    private CheckBox donativoCheckBox;
    private CheckBox honorarioCheckBox;
    private CheckBox notaCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.activity_form_receipttype, container, false);

        this.facturaCheckBox = (CheckBox) rootView.findViewById(R.id.facturaCheckBox);
        this.arrendamientoCheckBox = (CheckBox) rootView.findViewById(R.id.arrendamientoCheckBox);
        this.cartaCheckBox = (CheckBox) rootView.findViewById(R.id.cartaCheckBox);
        this.donativoCheckBox = (CheckBox) rootView.findViewById(R.id.donativoCheckBox);
        this.honorarioCheckBox = (CheckBox) rootView.findViewById(R.id.honorarioCheckBox);
        this.notaCheckBox = (CheckBox) rootView.findViewById(R.id.notaCheckBox);

        // The boxes show the configuration as it is when the view is built. A later change to the
        // configuration is not reflected until the view is created again.
        UserConfiguration config = UserConfiguration.getInstance();

        this.facturaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Factura));
        this.arrendamientoCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Arrendamiento));
        this.cartaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.CartaPorte));
        this.donativoCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Donativo));
        this.honorarioCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Honorarios));
        this.notaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.NotaCredito));

        return rootView;
    }

    /**
     * Every type gets an explicit add or remove, so unchecking a box takes the type out as well.
     * The stored selection then follows all six boxes, not only the checked ones.
     */
    public void save() {
        UserConfiguration config = UserConfiguration.getInstance();

        if (this.facturaCheckBox.isChecked()) config.addReceiptType(ReceiptType.Factura);
        else config.removeReceiptType(ReceiptType.Factura);

        if (this.arrendamientoCheckBox.isChecked()) config.addReceiptType(ReceiptType.Arrendamiento);
        else config.removeReceiptType(ReceiptType.Arrendamiento);

        if (this.cartaCheckBox.isChecked()) config.addReceiptType(ReceiptType.CartaPorte);
        else config.removeReceiptType(ReceiptType.CartaPorte);

        if (this.donativoCheckBox.isChecked()) config.addReceiptType(ReceiptType.Donativo);
        else config.removeReceiptType(ReceiptType.Donativo);

        if (this.honorarioCheckBox.isChecked()) config.addReceiptType(ReceiptType.Honorarios);
        else config.removeReceiptType(ReceiptType.Honorarios);

        if (this.notaCheckBox.isChecked()) config.addReceiptType(ReceiptType.NotaCredito);
        else config.removeReceiptType(ReceiptType.NotaCredito);

        // Called once, after all six updates, so every change made above is persisted together.
        config.persistReceiptType();
    }

}
