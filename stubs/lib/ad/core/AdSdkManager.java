package lib.ad.core;

import android.app.Application;

/**
 * Stand-in for the ad network's SDK: it serves no real ads, only the plain placeholder that the
 * app's ad objects show.
 */
public class AdSdkManager {
    private static final AdSdkManager instance = new AdSdkManager();
    private Application application;

    public static AdSdkManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
