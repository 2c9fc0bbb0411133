/*
 * Declares a class that adds nothing to what it inherits from BaseAdCache.
 */
package app.report;

public class AdCacheBase extends BaseAdCache {
}
