/*
 * Contract for types that expose both an int value and an int id.
 */
package com.synelix.sdk.core;

public abstract interface ObjectIdentifier
{
  public abstract int getValue();

  public abstract int getId();
}
