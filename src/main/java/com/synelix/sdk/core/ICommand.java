/*
 * Base for runnable commands tagged with an int type; run does nothing, and subclasses supply
 * doBaseReuqest.
 */
package com.synelix.sdk.core;

public abstract class ICommand
  implements Runnable
{
  protected int mCommandType;

  ICommand(int t)
  {
    this.mCommandType = t;
  }

  public void run()
  {
  }

  protected abstract void doBaseReuqest();

  public int getCommandType()
  {
    return this.mCommandType;
  }
}
