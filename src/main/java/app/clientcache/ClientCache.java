/*
 * Holds the Context and Settings shared by cached clients, together with a map from string key to
 * CachedClient that starts empty.
 */
package app.clientcache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import clients.CachedClient;
import settings.Settings;

public class ClientCache {
  /**
   * A plain HashMap, so concurrent writers need outside locking.
   */
  public final Map<String, CachedClient> clients;
  public final Context context;
  public final Settings config;

  public ClientCache(Context context, Settings config) {
    this.clients = new HashMap<>();
    this.context = context;
    this.config = config;
  }
}
