/* Stand-in for org.jxutils.image.ImageOptions (not served): wraps org.xutils' image options. */
package org.jxutils.image;

import android.widget.ImageView;

public class ImageOptions {
    public final org.xutils.image.ImageOptions options;

    private ImageOptions(org.xutils.image.ImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final org.xutils.image.ImageOptions.Builder builder = new org.xutils.image.ImageOptions.Builder();

        public Builder setSize(int width, int height) {
            builder.setSize(width, height);
            return this;
        }

        public Builder setRadius(int radius) {
            builder.setRadius(radius);
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            builder.setImageScaleType(scaleType);
            return this;
        }

        public Builder setIgnoreGif(boolean ignoreGif) {
            builder.setIgnoreGif(ignoreGif);
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(builder.build());
        }
    }
}
