/*
 * Common RelativeLayout base type for the tile views, with only the context constructor.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class BaseTile extends RelativeLayout {

    public BaseTile(Context context) {
        super(context);
    }
}
