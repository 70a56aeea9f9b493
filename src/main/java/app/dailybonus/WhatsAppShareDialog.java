/*
 * Builds and immediately shows a cancelable dialog whose main frame shares a bundled image and two
 * string resources to the com.whatsapp package. The constructor stores the activity and calls
 * buildDialog, which sizes the layout and wires the close button to dismiss and the frame tap to
 * shareViaWhatsApp. Sharing first checks the storage permission, then inserts the image into the
 * MediaStore to get a content Uri, and sends an ACTION_SEND intent aimed at that package. The
 * dialog is kept in a field so a successful launch can dismiss it.
 */
package app.dailybonus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.R;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import utility.GameUtils;
import utility.SoundManager;

public class WhatsAppShareDialog {

    private Dialog shareDialog;
    private Activity activity;

    public WhatsAppShareDialog(Activity activity, String message) {

        this.activity = activity;
        message.toUpperCase();
        buildDialog();
    }


    /**
     * shareTextRes and sharedViaRes are string resource ids, sent as one text joined by a newline. If
     * the storage permission is missing, this only triggers the request and does nothing else, so
     * the user has to tap again after granting it.
     */
    private void shareViaWhatsApp(int shareTextRes, int sharedViaRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (checkStoragePermission()) {
            Uri screenshotUri = null;
            try {
                try {
                    // Every tap decodes the drawable and inserts a new copy into the device's
                    // image store.
                    screenshotUri = bitmapToUri(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_wpshare));
                    if (screenshotUri != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The package is checked before setPackage; if it is absent, the user gets a toast
                // and no intent is sent.
                if (isPackageInstalled("com.whatsapp", activity)) {
                    intent.setPackage("com.whatsapp");
                    // The wildcard type lets one intent carry both the text and the image stream.
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(shareTextRes) + "\n" +
                            activity.getString(sharedViaRes));
                    intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    // The result comes back to the activity under HomeScreen.REQUEST_CODE_GAME,
                    // and the dialog closes only after the launch call returns without an
                    // exception.
                    activity.startActivityForResult(intent, HomeScreen.REQUEST_CODE_GAME);
                    shareDialog.dismiss();
                } else {
                    Toast.makeText(activity, "Please install whatsapp first and Try again", Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "no app fount", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory, inserts the bitmap into MediaStore
     * images titled "IMG_" plus the current date, and parses the returned path into a Uri.
     */
    public static Uri bitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + Calendar.getInstance().getTime(), null);
        return Uri.parse(path);
    }

    /**
     * Returns false only when getPackageInfo throws NameNotFoundException for the name.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean checkStoragePermission() {
        // A runtime check is made only on API 23 through 32; below 23 and from 33 on, the method
        // returns true without asking.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
            int result = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // The answer goes to the activity's permission callback under request code 1112, and
            // this call returns false, so the share stops until the user taps again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1112);
            return false;
        } else {
            return true;
        }
    }

    private void buildDialog() {
        SoundManager soundManager = SoundManager.getInstance(activity);
        shareDialog = new Dialog(activity, R.style.Theme_Transparent);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.item_whatsapppshare);
        // Unlike ExitAdDialog, this one can be closed with back or an outside tap.
        shareDialog.setCancelable(true);
        shareDialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;

        int height = GameUtils.scaleDimension(316);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) shareDialog.findViewById(R.id.frmmain).getLayoutParams();
        param.height = height;
        // Width keeps a 526:316 ratio: a height of 632 gives 632 * 526 / 316 = 1052.
        param.width = height * 526 / 316;


        ConstraintLayout.LayoutParams btnParam = (ConstraintLayout.LayoutParams) shareDialog.findViewById(R.id.btnClose).getLayoutParams();
        btnParam.width = btnParam.height = GameUtils.scaleDimension(50);

        shareDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(SoundManager.buttonClickSoundId);
                shareDialog.dismiss();
            }
        });
        // A tap anywhere on the main frame starts the share.
        shareDialog.findViewById(R.id.frmmain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(SoundManager.buttonClickSoundId);
                shareViaWhatsApp(R.string.Share_text, R.string.shared_via);
            }
        });
        // Skip if the activity is finishing or the dialog is already showing
        if (!activity.isFinishing() && !shareDialog.isShowing()) {
            // Shown with the same unfocusable-window step as ExitAdDialog, so the copied system-UI
            // flags apply before the dialog takes focus.
            shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Display the dialog
            shareDialog.show();
            // Copy the activity's system UI visibility to the dialog
            shareDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.outfromleft, 0);
        }

    }

}
