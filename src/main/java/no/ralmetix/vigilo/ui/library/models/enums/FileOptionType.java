/*
 * Three file actions, view, save and email, each bound at construction to a string resource id
 * from the library's R class, which toResourceId hands back unchanged.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

import java.io.Serializable;

import no.ralmetix.vigilo.ui.library.R;

public enum FileOptionType implements Serializable{

    FILE_OPTION_TYPE_VIEW(R.string.open),
    FILE_OPTION_TYPE_SAVE(R.string.save),
    FILE_OPTION_TYPE_EMAIL(R.string.mail),
    ;

    private final int resId;

    FileOptionType(int resId) {
        this.resId = resId;
    }


    public int toResourceId() {
        return this.resId;
    }

}
