// Stand-in for the Kuaishou ad SDK's R class: the ids it shares with the app's merged resources.
package com.kwad.sdk;

public final class R {
    public static final class id {
        public static final int title = color.number.paint.book.pixel.art.draw.puzzle.picture.R.id.title;
    }
}
