/*
 * Gson model for the app-list reply; with APIClient's plain Gson, JSON keys must match the field
 * names exactly, such as dATA, mESSAGE and iD.
 */
package com.galrono.photovideomakerwithmusic.Data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class AppList {

    @Getter
    @Setter
    public List<DATum> dATA = new ArrayList<>();
    @Getter
    @Setter
    public String mESSAGE;


    @Getter
    @Setter
    public static class DATum {

        public Integer iD;
        public String name;
        public String packageName;
        public String icon;
        public String iconbig;

    }

}
