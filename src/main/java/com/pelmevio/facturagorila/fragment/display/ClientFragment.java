/*
 * Lists clients in the shared paged display. It supplies the Clientes result class used for
 * requests and cache lookups, the form activity opened to add or edit a client, a row showing
 * business name and RFC, and search parameters taken from the header search field. Its broadcast
 * tag is one more than the number of receipt types in the user configuration, so it answers only
 * broadcasts carrying that value.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.ClientFormActivity;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.data.Clientes;
import com.pelmevio.facturagorila.network.UserConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ClientFragment extends DisplayBaseFragment<Clientes, Cliente> {

    public ClientFragment()
    {
        super();
    }

    @Override
    protected Class getDisplayClass()
    {
        return Clientes.class;
    }

    @Override
    protected Class getFormClass()
    {
        return ClientFormActivity.class;
    }

    /**
     * A recycled row already has its click listener, so only a freshly inflated row gets one. The
     * listener finds the item through the row's tag, which DisplayAdapter.getView sets to the
     * position after this returns, so a recycled row opens the item it now shows.
     */
    @Override
    public View getAdapterView(int position, View view, ViewGroup viewGroup, Cliente item)
    {
        View resultView = view;
        if (resultView == null)
        {
            resultView = getActivity().getLayoutInflater().inflate(R.layout.list_item_client, null);
            resultView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    listItemClicked(view);
                }
            });
        }
        TextView nameTextView = (TextView)resultView.findViewById(R.id.nameTextView);
        TextView rfcTextView = (TextView)resultView.findViewById(R.id.rfcTextView);
        nameTextView.setText(item.getRazonSocial());
        rfcTextView.setText(item.getRFC());
        return resultView;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.buscar_cliente);
    }

    /**
     * The same text is sent under three keys (rfc, nombre and email). If the text is empty, or the
     * search field does not exist yet because the menu has not been built, the map is empty and
     * loadData sends only paging parameters.
     */
    @Override
    protected Map<String, String> getSearchParams() {
        Map<String, String> params = new HashMap<String, String>();

        if (searchEditText != null) {
            String filterText = searchEditText.getText().toString();

            if (!filterText.isEmpty()) {
                params.put("rfc", filterText);
                params.put("nombre", filterText);
                params.put("email", filterText);
            }
        }

        return params;
    }

    /**
     * Example: with 3 receipt types the tag is 4, one below ConceptFragment's 5. A broadcast's
     * DISPLAY_ITEM_KEY must equal this value to reach this fragment.
     */
    @Override
    public int getCustomTag() {
        return UserConfiguration.getInstance().getReceiptsTypes().size() + 1;
    }
}
