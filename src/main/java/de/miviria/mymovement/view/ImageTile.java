/*
 * Tile that only inflates the image tile layout into itself.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.view.LayoutInflater;

import de.miviria.movement.R;

public class ImageTile extends BaseTile {

    public ImageTile(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.image_tile_fragment, this);
    }

}
