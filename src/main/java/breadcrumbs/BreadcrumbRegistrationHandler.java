/*
 * A handler whose register ignores the emitter and only logs that breadcrumb registration could
 * not be done.
 */
package breadcrumbs;

import events.BreadcrumbEmitter;

import logging.Logger;

public class BreadcrumbRegistrationHandler implements BreadcrumbHandler {
    @Override
    public void register(BreadcrumbEmitter breadcrumbEmitter) {
        Logger.instance.log("Could not register handler for breadcrumbs events.");
    }
}
