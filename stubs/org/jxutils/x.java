/* Stand-in for org.jxutils.x (not served): image binding, handed on to org.xutils. */
package org.jxutils;

import android.widget.ImageView;

import org.jxutils.image.ImageOptions;

public final class x {
    public static x image() {
        return new x();
    }

    public void bind(ImageView view, String url, ImageOptions options) {
        org.xutils.x.image().bind(view, url, options.options);
    }
}
