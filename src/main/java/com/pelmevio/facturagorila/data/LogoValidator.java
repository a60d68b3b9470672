/*
 * Declares no members; it only extends BaseDataObject.
 */
package com.pelmevio.facturagorila.data;

public class LogoValidator extends BaseDataObject
{
}
