/*
 * Holds the two deep-link URI prefixes and tells whether the given intent carries the VIEW action;
 * the activity argument is not kept.
 */
package kr.co.alsadex.transitguidekorea.activity;

import android.app.Activity;
import android.content.Intent;

public class DeepLinkParser {

    private Intent intent;
    private String pointPrefix = "KTG://point?";
    private String callPrefix = "KTG://call?";

    public DeepLinkParser(Activity context, Intent intent) {
        this.intent = intent;
    }

    public String getCallPrefix() {
        return callPrefix;
    }

    public String getPointPrefix() {
        return pointPrefix;
    }

    public boolean isViewAction() {
        boolean isViewAction = false;
        String action = intent.getAction();
        // Calling equals on the constant makes a null action read as false.
        if (Intent.ACTION_VIEW.equals(action)) {
            isViewAction = true;
        }
        return isViewAction;
    }
}
