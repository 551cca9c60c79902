/*
 * Base for runnables that keep a view for their subclasses' run method.
 */
package com.ralrovio.pocketdrugs.helpers;

import android.view.View;

public abstract class PhotoRemoveRunnable implements Runnable {
    protected View mView;

    public PhotoRemoveRunnable(View v) {
        mView = v;
    }
}
