/*
 * Lets subclasses implement Module by forwarding init and destroy to onModuleInit and
 * onModuleDestroy.
 */
package app.report;

import android.content.Context;
import core.Module;

public abstract class BaseModule implements Module {

  public BaseModule() {}

  @Override
  public void init(Context context) {
    onModuleInit(context);
  }

  public void destroy() {
    onModuleDestroy();
  }

  public abstract void onModuleInit(Context context);

  public abstract void onModuleDestroy();
}
