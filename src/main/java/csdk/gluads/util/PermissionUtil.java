/*
 * Requests one Android runtime permission and reports the outcome through a Boolean callback.
 * requestPermission answers true at once below API 23 (M) or when the permission is already held.
 * Otherwise it adds a retained, view-less PermissionRequestFragment, which asks in onStart and
 * handles the answer in onRequestPermissionsResult. A denial shows a dialog built by showDialog
 * from texts in the language map: accepting asks again, or opens the app's settings page when
 * Android has stopped showing the prompt, while declining ends the flow. dismiss delivers the
 * result to the callback and then removes the fragment.
 */
package csdk.gluads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

public class PermissionUtil {
    public static void requestPermission(Activity activity, String permission, Map<String, Object> languageDict, IAction1<Boolean> callback) {
        // Below API 23 permissions are granted at install time, so there is nothing to ask and the
        // callback gets true.
        if (!shouldAskPermission()) {
            callback.apply(true);
            return;
        }

        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.apply(true);
            return;
        }

        // The fragment checks this same code in onRequestPermissionsResult and ignores results
        // that carry any other code.
        int requestCode = 1;
        Fragment fragment = new PermissionRequestFragment(activity, permission, requestCode, languageDict, callback);
        addFragment(activity, fragment);
    }

    static public void showDialog(Activity activity, String title, String message, String okText, String noText, final IAction1<Boolean> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each null text falls back to a fixed English placeholder, so a missing language map or
        // key still gives a usable dialog.
        builder.setTitle(title != null ? title : "title")
                .setMessage(message != null ? message : "message")
                .setPositiveButton(okText != null ? okText : "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.apply(true);
                    }
                })
                .setNegativeButton(noText != null ? noText : "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.apply(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.apply(false);
                    }
                });
        class DialogRunnable implements Runnable {
            @Override
            public void run() {
                builder.show();
            }
        }
        // The dialog has to be shown on the UI thread, so callers on other threads can still call
        // showDialog.
        activity.runOnUiThread(new DialogRunnable());
    }

    static public void gotoSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's own package name points the settings screen at this app's
        // details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static void addFragment(Activity activity, Fragment fragment) {
        // Container id 0 adds the fragment without a view; it is there only for its lifecycle and
        // permission-result callbacks.
        final int targetViewId = 0;
        android.app.FragmentTransaction t = activity.getFragmentManager().beginTransaction();
        t.add(targetViewId, fragment);
        t.commit();
    }

    private static void removeFragment(Activity activity, Fragment fragment) {
        android.app.FragmentTransaction t = activity.getFragmentManager().beginTransaction();
        t.remove(fragment);
        t.commit();
    }

    private static boolean shouldAskPermission(){
        return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static class PermissionRequestFragment extends Fragment {
        private Activity mActivity;
        private String mPermission;
        private int mRequestCode;
        private Map<String, Object> mDeniedTexts;
        private IAction1<Boolean> mCallback;

        public PermissionRequestFragment(Activity activity, String permission, int requestCode, Map<String, Object> languageDict, IAction1<Boolean> callback) {
            mActivity = activity;
            mPermission = permission;
            mRequestCode = requestCode;
            mDeniedTexts = languageDict;
            mCallback = callback;
            // Retaining the fragment keeps the pending request and its callback across activity
            // recreation (see onAttach).
            setRetainInstance(true);
        }

        /**
         * The fragment is retained, so a recreated activity (a rotation, say) gets this same
         * instance, callback and all; the dialogs and the removal then use the new activity.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = activity;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The request is made on every start, not just the first. After the user returns from
            // the settings page, the request runs again, and a permission granted there comes back
            // granted and ends in dismiss(true).
            requestPermission();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array is ignored and the fragment stays. Only the first entry is
            // read, because exactly one permission is requested.
            if (!(requestCode == mRequestCode && grantResults.length > 0)) return;

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dismiss(true);
            } else {
                // After a denial, a false rationale flag means Android will no longer show the
                // prompt, so the permanent variant of the dialog is chosen.
                showDeniedDialog(!mActivity.shouldShowRequestPermissionRationale(permissions[0]));
            }
        }

        private void requestPermission() {
            requestPermissions(new String[] {mPermission}, mRequestCode);
        }

        private void showDeniedDialog(final boolean isPermanently) {
            // Keys take the form
            // permission.location.<denied|deniedPermanently>.<title|message|okButton|noButton>,
            // for example permission.location.denied.title, whichever permission was requested.
            String key = "permission.location.";
            key += isPermanently ? "deniedPermanently" : "denied";
            key += ".";
            // A null map or a missing key gives null, which showDialog replaces with a
            // placeholder; a value that is not a String throws ClassCastException.
            String title = mDeniedTexts == null ? null : (String)mDeniedTexts.get(key + "title");
            String message = mDeniedTexts == null ? null : (String)mDeniedTexts.get(key + "message");
            String okText = mDeniedTexts == null ? null : (String)mDeniedTexts.get(key + "okButton");
            String noText = mDeniedTexts == null ? null : (String)mDeniedTexts.get(key + "noButton");
            showDialog(mActivity, title, message, okText, noText, new IAction1<Boolean>() {
                @Override
                public void apply(Boolean ok) {
                    if (ok) {
                        if (isPermanently) {
                            // After a permanent denial, OK opens settings and keeps the fragment,
                            // so its next onStart asks again.
                            gotoSettings(mActivity);
                        } else {
                            requestPermission();
                        }
                    } else {
                        if (isPermanently) {
                            // Declining after a permanent denial reports the current permission
                            // state instead of a plain false.
                            dismiss(mActivity.checkSelfPermission(mPermission) == PackageManager.PERMISSION_GRANTED);
                        } else {
                            dismiss(false);
                        }
                    }
                }
            });
        }

        private void dismiss(boolean ok)
        {
            // The callback runs before the fragment is removed.
            mCallback.apply(ok);
            removeFragment(mActivity, this);
        }
    }
}
