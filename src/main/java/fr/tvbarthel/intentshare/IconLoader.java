package fr.tvbarthel.intentshare;

import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * Object that are allowed to load icon from internal icons or from the network.
 */
public interface IconLoader extends Parcelable {

    /**
     * Load an internal icon.
     *
     * @param intentResolveInfo target icon.
     * @param icon              view that will display the icon.
     */
    public void load(ResolveInfo intentResolveInfo, ImageView icon);

    /**
     * LOad an external icon.
     *
     * @param external url toward the icons.
     * @param icon     view that will display the icon.
     */
    public void load(Uri external, ImageView icon);

    /**
     * Release and clear the target view.
     *
     * @param icon to release.
     */
    public void cancel(ImageView icon);
}
