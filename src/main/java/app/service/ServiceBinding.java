/*
 * Pairs a ServiceBinder connection with the ComponentName of the bound service; both are final and
 * set once by the constructor.
 */
package app.service;

import android.content.ComponentName;

import remote.ServiceBinder;
import remote.ServiceInterface;

public final class ServiceBinding {
  public final ServiceBinder connection;
  public final ComponentName component;

  public ServiceBinding(ServiceInterface binder, ServiceBinder connection, ComponentName component) {
    this.connection = connection;
    this.component = component;
  }
}
