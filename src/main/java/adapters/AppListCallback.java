/*
 * The adapter calls reloadApps when it is attached and isSelectAllVisible on every bind to decide
 * whether the row check boxes show.
 */
package adapters;

/**
 * What the app list adapter asks of its screen.
 */
public interface AppListCallback {
    /** Apps loaded in the background always replace the shown list. */
    boolean canUpdate = false;

    /** Scans the installed apps again. */
    void reloadApps();

    boolean isSelectAllVisible();
}
