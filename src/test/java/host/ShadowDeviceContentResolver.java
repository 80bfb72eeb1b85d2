package host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Stand-in for the device's content service on one point where Robolectric's differs: on a
 * device, a change to a uri also reaches the observers of the uris below it (a change to
 * content://a/b is heard by an observer of content://a/b/5), as a cursor of one row set
 * learns that its table changed.
 */
@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {
    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<Object> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri below = ReflectionHelpers.getField(entry, "uri");
            ContentObserver heard = ReflectionHelpers.getField(entry, "observer");
            if (heard != observer && uri.getAuthority() != null && uri.getAuthority().equals(below.getAuthority())
                    && below.getPath() != null && below.getPath().startsWith(uri.getPath() + "/")) {
                heard.dispatchChange(false, uri);
            }
        }
    }
}
