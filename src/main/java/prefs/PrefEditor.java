/*
 * Editor that stores boolean, long, int or arbitrary object values under string keys; each put
 * returns a PrefEditor, so calls can be chained.
 */
package prefs;

import java.io.IOException;

public interface PrefEditor {

    /**
     * 保存boolean值
     */
    PrefEditor putBoolean(String key, boolean status) throws IOException;

    /**
     * 保存long值
     */
    PrefEditor putLong(String key, long value) throws IOException;

    /**
     * 保存int值
     */
    PrefEditor putInt(String key, int value) throws IOException;

    /**
     * 保存任意对象
     */
    PrefEditor putObject(String key, Object value);
}
