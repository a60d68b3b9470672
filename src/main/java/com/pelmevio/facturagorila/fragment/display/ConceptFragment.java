/*
 * Lists concepts (priced catalogue entries) in the shared paged display. It supplies the Conceptos
 * result class for requests and cache lookups, the form activity opened on add or tap, a row with
 * formatted price, key and description, and search parameters built from the header search text.
 * Its broadcast tag is the receipt-type count plus two, one above ClientFragment's, so reload
 * broadcasts can target each list separately.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.ConceptFormActivity;
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.Conceptos;
import com.pelmevio.facturagorila.network.UserConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ConceptFragment extends DisplayBaseFragment<Conceptos, Concepto> {

    public ConceptFragment()
    {
        super();
    }
    @Override
    protected Class getDisplayClass()
    {
        return Conceptos.class;
    }

    @Override
    protected Class getFormClass()
    {
        return ConceptFormActivity.class;
    }

    /**
     * Only a newly inflated row gets a click listener; a recycled row keeps the one it already
     * has. The row's position tag is set afterwards by DisplayAdapter.getView, so the tap always
     * resolves to the item currently shown in the row.
     */
    @Override
    public View getAdapterView(int i, View view, ViewGroup viewGroup, Concepto concepto)
    {
        View resultView = view;
        if (resultView == null)
        {
            resultView = getActivity().getLayoutInflater().inflate(R.layout.list_item_concept, null);
            resultView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    listItemClicked(view);
                }
            });
        }
        TextView priceTextView = (TextView)resultView.findViewById(R.id.priceTextView);
        TextView idTextView = (TextView)resultView.findViewById(R.id.idTextView);
        TextView descriptionTextView = (TextView)resultView.findViewById(R.id.descriptionTextView);
        // The price goes through the inherited formatMoney, while the key and description are
        // shown as received.
        priceTextView.setText(formatMoney(concepto.getPrecio()));
        idTextView.setText(concepto.getClave());
        descriptionTextView.setText(concepto.getDescripcion());
        return resultView;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.buscar_concepto);
    }

    /**
     * One filter text is matched against both clave and descripcion. Empty text, or a search field
     * not yet created by the options menu, gives an empty map, which adds nothing to the page
     * request.
     */
    @Override
    protected Map<String, String> getSearchParams() {
        Map<String, String> params = new HashMap<String, String>();

        if (searchEditText != null) {
            String filterText = searchEditText.getText().toString();

            if (!filterText.isEmpty()) {
                params.put("clave", filterText);
                params.put("descripcion", filterText);
            }
        }

        return params;
    }

    /**
     * Example: with 3 receipt types the tag is 5. Broadcasts must carry this exact value in
     * DISPLAY_ITEM_KEY for this list to reload.
     */
    @Override
    public int getCustomTag() {
        return UserConfiguration.getInstance().getReceiptsTypes().size() + 2;
    }
}
