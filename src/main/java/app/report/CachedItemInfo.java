/*
 * Holds a numeric type and a string id. toString prints them as a brace-wrapped block spread over
 * several lines.
 */
package app.report;

import text.TextFormatter;

public final class CachedItemInfo {
   public int type;
   public String id;

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("{ \n type ");
      sb.append(this.type);
      sb.append(",");
      sb.append("\n");
      sb.append("id");
      return TextFormatter.appendAndGet(sb, this.id, "\n } \n");
   }
}
