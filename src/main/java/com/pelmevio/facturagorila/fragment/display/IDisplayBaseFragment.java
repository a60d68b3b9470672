/*
 * Contract for display fragments that can reload their data on demand.
 */
package com.pelmevio.facturagorila.fragment.display;

public interface IDisplayBaseFragment {
    void reloadIfNeeded();
    void reloadData();
}
