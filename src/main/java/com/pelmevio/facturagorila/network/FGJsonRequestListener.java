/*
 * Base listener whose failure and success callbacks both do nothing, so subclasses override only
 * the outcomes they need to handle.
 */
package com.pelmevio.facturagorila.network;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class FGJsonRequestListener<T> implements RequestListener<T> {
	
    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }
    @Override
    public void onRequestSuccess(T result) {
    }
}
