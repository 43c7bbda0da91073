package com.cytario.washoeeats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows at once that a new version is available. Update opens the app's store page; Close only
 * dismisses the dialog.
 */
public class UpdateDialog {

    public UpdateDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
