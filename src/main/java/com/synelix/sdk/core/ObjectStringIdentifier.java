/*
 * Contract for types that expose a String value.
 */
package com.synelix.sdk.core;

public abstract interface ObjectStringIdentifier
{
  public abstract String getValue();
}
