package lib.common.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the rating library (outside code): opens the app's page in the store app, or in a
 * browser where no store app is installed.
 */
public class AppRater {

    private final Context context;

    public AppRater(Context context) {
        this.context = context;
    }

    public void openMarketPage(String packageName) {
        try {
            open("market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            open("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private void open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
