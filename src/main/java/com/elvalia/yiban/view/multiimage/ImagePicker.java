package com.elvalia.yiban.view.multiimage;

import android.content.Context;

/**
 * The name some screens use for MultiImageSelector; it works the same way.
 */
public class ImagePicker extends MultiImageSelector {

    private ImagePicker(Context context) {
        super(context);
    }
}
