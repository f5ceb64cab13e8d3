/*
 * A command whose request does nothing and whose type always reads 0, whatever value was passed
 * in.
 */
package com.synelix.sdk.core;

public class SoftSwitchReconnectService extends ICommand
{
  SoftSwitchReconnectService(int t)
  {
    super(t);
  }

  protected void doBaseReuqest()
  {
  }

  public int getCommandType()
  {
    return 0;
  }
}
