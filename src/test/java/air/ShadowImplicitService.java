package air;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; a device refuses them only for apps that
 * target API 21 or higher. The manifest targets 19, and Login starts MyService by its action, so
 * this shadow (named in robolectric.properties) lets that through below 21 as the platform does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitService extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
