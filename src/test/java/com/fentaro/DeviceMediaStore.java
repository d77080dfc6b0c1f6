package com.fentaro;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting (robolectric.properties): Robolectric's own MediaStore.Images.Media.getBitmap hands
 * back a blank 100x100 bitmap whatever the Uri holds; a device decodes the picture behind the
 * Uri, and so does this.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
