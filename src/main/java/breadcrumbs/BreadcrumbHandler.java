/*
 * Single-method contract that takes a BreadcrumbEmitter to register against.
 */
package breadcrumbs;

import events.BreadcrumbEmitter;

public interface BreadcrumbHandler {
    void register(BreadcrumbEmitter emitter);
}
