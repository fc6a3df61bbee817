package fr.tvbarthel.intentshare;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for the IntentShare library (not served by any registry), with the members
 * NativeShare calls. deliver() starts the system share chooser for an ACTION_SEND of the text,
 * the mail subject and the image; mail apps get the mail body, Twitter the Twitter body, and the
 * extra providers that disable the image get none. The listener hears the chosen package, or a
 * cancel when the sharing activity comes back to the front with nothing chosen.
 */
public class IntentShare {
    private static final String ACTION_CHOSEN = "fr.tvbarthel.intentshare.CHOSEN";
    private final Context context;
    private String text;
    private String mailSubject;
    private String mailBody;
    private String twitterBody;
    private Uri image;
    private IntentShareListener listener;
    private final List<ExtraProvider> extraProviders = new ArrayList<ExtraProvider>();

    public static class ExtraProvider {
        final String packageName;
        boolean imageDisabled;

        public ExtraProvider(String packageName) {
            this.packageName = packageName;
        }

        public ExtraProvider disableImage() {
            imageDisabled = true;
            return this;
        }
    }

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare text(String text) { this.text = text; return this; }
    public IntentShare mailSubject(String mailSubject) { this.mailSubject = mailSubject; return this; }
    public IntentShare mailBody(String mailBody) { this.mailBody = mailBody; return this; }
    public IntentShare twitterBody(String twitterBody) { this.twitterBody = twitterBody; return this; }
    public IntentShare addExtraProvider(ExtraProvider provider) { extraProviders.add(provider); return this; }
    public IntentShare image(Uri image) { this.image = image; return this; }
    public IntentShare listener(IntentShareListener listener) { this.listener = listener; return this; }

    public void deliver() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(image == null ? "text/plain" : "image/*");
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Bundle replacements = new Bundle();
        Bundle mail = new Bundle();
        mail.putString(Intent.EXTRA_TEXT, mailBody);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            replacements.putBundle(info.activityInfo.packageName, mail);
        }
        Bundle twitter = new Bundle();
        twitter.putString(Intent.EXTRA_TEXT, twitterBody);
        replacements.putBundle("com.twitter.android", twitter);
        for (ExtraProvider provider : extraProviders) {
            Bundle extras = new Bundle();
            if (provider.imageDisabled) {
                extras.putParcelable(Intent.EXTRA_STREAM, null);
            }
            replacements.putBundle(provider.packageName, extras);
        }

        Application app = (Application) context.getApplicationContext();
        String action = ACTION_CHOSEN + "." + System.nanoTime();
        Watch watch = new Watch(app, context instanceof Activity ? (Activity) context : null, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(watch, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(watch, new IntentFilter(action));
        }
        app.registerActivityLifecycleCallbacks(watch);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent callback = PendingIntent.getBroadcast(app, 0, new Intent(action).setPackage(app.getPackageName()), flags);
        // The library shows its own list of targets, while this stub uses the system chooser and
        // its replacement extras instead.
        Intent chooser = Intent.createChooser(send, null, callback.getIntentSender());
        chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacements);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Hears the chosen target, or the sharing activity's return to the front with nothing chosen. */
    private static class Watch extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
        private final Application app;
        private final Activity sharing;
        private final IntentShareListener listener;
        private boolean left;

        Watch(Application app, Activity sharing, IntentShareListener listener) {
            this.app = app;
            this.sharing = sharing;
            this.listener = listener;
        }

        private void done() {
            app.unregisterReceiver(this);
            app.unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            done();
            ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (listener != null) listener.onCompleted(component == null ? null : component.getPackageName());
        }

        @Override public void onActivityPaused(Activity a) { left |= a == sharing; }
        @Override public void onActivityResumed(Activity a) {
            if (a != sharing || !left) return;
            done();
            if (listener != null) listener.onCanceled();
        }
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
