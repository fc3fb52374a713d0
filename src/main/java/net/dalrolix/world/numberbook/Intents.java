/*
 * Builds and starts the app's outgoing intents: a share chooser with a store link, a store page
 * view, and a feedback e-mail chooser, each started at once on the given context.
 */
package net.dalrolix.world.numberbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The share, rate and feedback intents of the side menu and the About screen.
 */
public class Intents {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void shareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is share_text, a space, then the store page prefix with this package
        // name appended.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " " + STORE_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Opens this package's page in the store app, or on the web when no store app answers.
     */
    public static void evaluationIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity returns null when no installed app handles the market URI, so the same
        // intent is pointed at the web page instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(STORE_PAGE + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    /**
     * A feedback e-mail whose subject carries the app's version code.
     */
    public static void sendEmailIntent(Context context, int versionCode) {
        // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps; with version code 1
        // the subject reads the app name followed by "(1)".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " (" + versionCode + ")");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)));
    }
}
