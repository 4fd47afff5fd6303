/* Stand-in for AndroidX MediaRouter's MediaRouteButton: a plain button with the word "Cast" in
 * place of the Cast icon; CastButtonFactory in stubs/ gives it its click. */
package androidx.mediarouter.app;

import android.content.Context;
import android.widget.Button;

public class MediaRouteButton extends Button {
    public MediaRouteButton(Context context) {
        super(context);
        setText("Cast"); setAllCaps(false);
    }
}
