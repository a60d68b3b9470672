/*
 * Declares an empty fragment that only inherits BaseFragment's formatting and host-activity
 * helpers.
 */
package com.pelmevio.facturagorila.fragment;

public class ScannerFragment extends BaseFragment{
}
