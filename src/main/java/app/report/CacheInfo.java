/*
 * Holds a MemoryCache together with a count, a key and a name.
 */
package app.report;

public final class CacheInfo {
   public MemoryCache data;
   public int count;
   public String key;
   public String name;
}
