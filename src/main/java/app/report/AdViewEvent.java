/*
 * An event with a count, a level and a parameter payload, created under one fixed event name that
 * it hands to BaseEvent.
 */
package app.report;

public final class AdViewEvent extends BaseEvent {
   public int count;
   public int level;
   public EventParams payload;

   public AdViewEvent() {
      super("com.flurry.android.impl.ads.views.AdViewEvent");
   }

   // Event kinds, stored as the ints 1..6.
   public static final class Type {
      public static final int[] VALUES = {1, 2, 3, 4, 5, 6};

      protected Type() {
      }
   }
}
