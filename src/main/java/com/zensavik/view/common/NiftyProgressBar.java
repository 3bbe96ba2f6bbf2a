package com.zensavik.view.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, for a request under way.
 */
public class NiftyProgressBar extends ProgressDialog {

    public NiftyProgressBar(Context context) {
        super(context);
        setCancelable(false);
    }

    public static NiftyProgressBar newInstance(Context context) {
        return new NiftyProgressBar(context);
    }

    public NiftyProgressBar withMessage(String message) {
        setMessage(message);
        return this;
    }
}
