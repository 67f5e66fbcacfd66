/*
 * Lists the device's images, newest first, in a multi-choice dialog and lets the user tick up to
 * maxSelect of them. The ImageItem selected flags track the picks and are the only state shared
 * between the click handlers. Confirm hands the ticked paths to the callback, and Cancel calls
 * onCancel. Each show queries the images afresh.
 */
package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shown once the media permission is held: lists the device's images and lets the user pick up
 * to maxSelect of them for the callback.
 */
public class ImagePickerDialog {

    private final Activity activity;
    private final int maxSelect;
    private final ImagePickListener.Callback callback;

    public ImagePickerDialog(Activity activity, int maxSelect, ImagePickListener.Callback callback) {
        this.activity = activity;
        this.maxSelect = maxSelect;
        this.callback = callback;
    }

    public void show() {
        final List<ImageItem> images = ImageUtils.queryImages(activity);
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            // The size in KB is rounded up: 1500 bytes gives (1500+1023)/1024 = 2 KB, and 0 bytes
            // gives 0 KB.
            names[i] = new File(images.get(i).getPath()).getName() + " (" + (images.get(i).getSize() + 1023) / 1024 + " KB)";
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString(activity, "quatetia_pick_images_title"))
                .setCancelable(false)
                .setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                    // The count is taken from flags before this item's flag is set. With maxSelect
                    // 3 and three ticked, a fourth tick is unchecked and its flag stays false;
                    // with maxSelect 0, every tick is undone.
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean checked) {
                        // A pick beyond maxSelect is undone.
                        if (checked && selected(images).size() >= maxSelect) {
                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                            return;
                        }
                        images.get(which).setSelected(checked);
                    }
                })
                .setNegativeButton(ResourceUtil.getString(activity, "quatetia_cancel_btn_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the dialog is not cancelable, back and outside taps do nothing,
                        // and this button is the only way to reach onCancel.
                        callback.onCancel();
                    }
                })
                .setPositiveButton(ResourceUtil.getString(activity, "quatetia_confirm_btn_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The paths come in list order (newest first), not click order, and form
                        // an empty array when nothing is ticked.
                        List<String> paths = selected(images);
                        callback.onImagesPicked(paths.toArray(new String[0]));
                    }
                })
                .show();
    }

    private static List<String> selected(List<ImageItem> images) {
        List<String> paths = new ArrayList<>();
        for (ImageItem image : images) {
            if (image.isSelected()) {
                paths.add(image.getPath());
            }
        }
        return paths;
    }
}
