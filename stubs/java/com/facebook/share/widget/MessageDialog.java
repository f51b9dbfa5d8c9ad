// Stand-in for the Facebook SDK's MessageDialog (share to Messenger): behaves as the ShareDialog
// stand-in, whose hooks also answer it.
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }
}
