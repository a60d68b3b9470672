/*
 * Edits a Cliente: five text fields are loaded from and copied back to client properties, and its
 * addresses are listed through DireccionesAdapter. Adding or tapping an address opens
 * LegalAddressSubFormActivity through showSubForm, and subFormSuccess merges the returned
 * Direccion into the client's list. When getDirecciones is non-null, the adapter works on that
 * same list, so additions and deletions change the client's addresses directly.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.data.Direccion;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.util.ArrayList;
import java.util.List;

public class ClientFormActivity extends FormBaseActivity<Cliente> {



    private FloatLabel rfcEditText;
    private FloatLabel nombreEditText;
    private FloatLabel emailEditText;
    private FloatLabel contactoEditText;
    private FloatLabel telefonoEditText;


    //DIRECCIONES
    private ListView direccionesListView;
    /**
     * Holds the client's own address list, so its edits need no copy back in copyValuesFromForm.
     */
    private DireccionesAdapter dirAdapter;





    @Override
    protected Class getFormClass() {return  Cliente.class;}


    @Override
    protected void copyValuesFromForm() {
        // Only the text fields are copied here; addresses are already changed in place through the
        // adapter's list.
        data.setRFC(rfcEditText.getEditText().getText().toString());
        data.setRazonSocial(nombreEditText.getEditText().getText().toString());
        data.setEmail(emailEditText.getEditText().getText().toString());
        data.setNombreDeContacto(contactoEditText.getEditText().getText().toString());
        data.setTelefono1(telefonoEditText.getEditText().getText().toString());

    }

    @Override
    protected void initializeControls() {


        // load form data
        rfcEditText = getFloatEditText(R.id.rfcEditText,data.getRFC());
        nombreEditText = getFloatEditText(R.id.nombreEditText,data.getRazonSocial());
        emailEditText = getFloatEditText(R.id.emailEditText,data.getEmail());
        contactoEditText = getFloatEditText(R.id.contactoEditText,data.getNombreDeContacto());
        telefonoEditText = getFloatEditText(R.id.telefonoEditText,data.getTelefono1());

        //show all direcciones
        direccionesListView = (ListView) findViewById(R.id.direccionesListView);
        dirAdapter = new DireccionesAdapter(ClientFormActivity.this, data.getDirecciones());
        direccionesListView.setAdapter(dirAdapter);

        setHintVisibility();
    }

    private void setHintVisibility(){
    }

    @Override
    protected void subFormSuccess(final String json) {
        // A reply that does not deserialise to a Direccion leaves the list unchanged.
        Direccion result =  (Direccion)deSerializeObject(json, Direccion.class);

        if (result != null ){

            // are we updating a dir or the dir is new
            List<Direccion> direcciones = data.getDirecciones();
            Direccion dir =null;
            int index = 0;
            for(int i=0; i < direcciones.size(); i++) {
                Direccion temp = direcciones.get(i);
                // Matched by address id: with ids 3 and 7 listed, a result with id 7 replaces
                // index 1, while id 9 is appended.
                if (temp.getDireccionId() == result.getDireccionId()){
                    dir = temp;
                    index = i;
                    break;
                }
            }

            if (dir == null)
                direcciones.add(result);
            else
                direcciones.set(index,result);

            // Passing the same list back keeps the adapter and the client sharing it before the
            // redraw.
            dirAdapter.setItems(direcciones);
            dirAdapter.notifyDataSetChanged();

        }
        setHintVisibility();

    }

    @Override
    protected void subFormCanceled() {
        // DO NOTHING!
    }


    public void agregarButtonClick(View v) {
        // A null item opens the sub form for a new address.
        showSubForm( null, Direccion.class, LegalAddressSubFormActivity.class );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_client);
        setTitle(R.string.title_section2);
        initializeControls();
    }


    protected void subListItemClick(View v)
    {
        // The row's tag is the ViewHolder whose index getView set for the item now shown.
        ViewHolder holderView = (ViewHolder) v.getTag();
        Direccion dir = (Direccion) dirAdapter.getItem(holderView.index);
        showSubForm(dir, Direccion.class,LegalAddressSubFormActivity.class );
    }

    protected void subListItemDeleteClick(View v) {
        // The delete button's tag holds the row position as a string, set in getView.
        String sPosition = v.getTag().toString();
        int position =  Integer.parseInt(sPosition);
        dirAdapter.removeItemAt(position);
        setHintVisibility();
    }

    /*  ADAPTERS AND VIEW HOLDERS */
    /**
     * Static definition of the views of the list view.
     */
    static class ViewHolder {
        /**
         * Filled with the address id on binding; only toString reads it.
         */
        public int id;

        TextView direccionTextView;
        ImageButton borrarButton;
        public int index;

        @Override
        public String toString() {
            return String.format("ViewHolder \u201a[type=%d direccionTextView=%s index=%d]",
                    id, direccionTextView.getText().toString(), index);
        }
    }

    /**
     * Simple Adapter for Direcciones list
     */
    private class DireccionesAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        private List<Direccion> items; // Model of items
        private Context mContext;

        public DireccionesAdapter(Context context, List<Direccion> data) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            setItems(data);
        }

        public void setItems(List<Direccion> data){
            items = data;
            // A null list is replaced by an empty one that is not attached to the client.
            if (items == null)
                items = new ArrayList<Direccion>(0);

        }


        public void removeItemAt(int position){
            // A position at or beyond the end is skipped, but the list is still redrawn.
            if (position < items.size()){
                items.remove(position);
            }
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids are not stable across deletions.
            return position;
        }



        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View usedView, ViewGroup group) {

            ViewHolder holder = null;
            View view = usedView;

            // New rows get a holder and click listeners once; a recycled row reuses both.
            if (usedView == null) {  // If View is not Created, create one

                // create the holder
                holder = new ViewHolder();
                // create the view and attach the holder
                view = inflater.inflate(R.layout.list_item_legal_address, null);
                view.setTag(holder);

                // grab members of the UI
                holder.direccionTextView = (TextView) view.findViewById(R.id.direccionTextView);
                holder.borrarButton = (ImageButton) view.findViewById(R.id.borrarButton);


                // The listeners read the tags at click time, so they stay correct after the row is
                // rebound to another position.
                view.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View clickedView) {
                        subListItemClick(clickedView);
                    }
                });

                holder.borrarButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View clickedView) {
                        subListItemDeleteClick(clickedView);
                    }
                });
            }
            else {
                // always use an adopted holder
                holder = (ViewHolder)view.getTag();
            }


            // now bind the contents
            Direccion item = (Direccion) getItem(position);   // get item
            holder.id = item.getDireccionId();

            holder.direccionTextView.setText(item.getFullAddress());
            // Rebinding refreshes both the holder index and the delete tag, so a recycled row acts
            // on its current position.
            holder.index = position;
            holder.borrarButton.setTag(String.valueOf(position));

            return view;
        }
    }

}
