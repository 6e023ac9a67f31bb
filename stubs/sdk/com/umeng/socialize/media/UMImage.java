/*
 * Stand-in for the UMeng share SDK's UMImage (com.umeng.socialize.media), which no public Maven
 * registry serves: an image to share, given as a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
