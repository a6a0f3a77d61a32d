/*
 * Tile showing a thumbnail image in the image tile layout. The constructor inflates the layout
 * and, for a non-null TransportMode, starts a BitmapLoadTask whose result is written into the
 * thumb view. clearThumbnail empties that view again.
 */
package de.miviria.mymovement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import de.miviria.movement.R;
import de.miviria.mymovement.model2.TransportMode;
import de.miviria.mymovement.task.BitmapLoadTask;

import java.net.HttpURLConnection;

public class ThumbnailTile extends BaseTile {

    /**
     * With a null image no load starts, and the thumb keeps what the layout provides.
     */
    public ThumbnailTile(Context context, TransportMode image) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.image_tile_fragment, this);

        if (image != null) {
            BitmapLoadTask loadBitmapTask = new BitmapLoadTask(image) {
                @Override
                protected void onResult(int response, Bitmap image) {
                    // Only an HTTP 200 response replaces the image; any other code leaves the
                    // thumb as it was.
                    if (response == HttpURLConnection.HTTP_OK) {
                        ImageView thumb = (ImageView) ThumbnailTile.this.findViewById(R.id.thumb);
                        thumb.setImageBitmap(image);
                    }
                }
            };
            loadBitmapTask.execute();
        }
    }


    /**
     * Setting a null bitmap leaves the thumb with no bitmap.
     */
    public void clearThumbnail() {
        ImageView thumb = (ImageView) findViewById(R.id.thumb);
        thumb.setImageBitmap(null);
    }
}
