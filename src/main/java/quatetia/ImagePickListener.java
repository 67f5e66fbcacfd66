package quatetia;

import android.app.Activity;

/**
 * An image-pick request; its Callback hears the picked image paths. The picking itself is done by
 * ImagePickerDialog once the media permission is held.
 */
public class ImagePickListener {

    public ImagePickListener(Activity activity, int requestCode) {
    }

    public interface Callback {

        void onCancel();

        /**
         * The paths of the picked images; none when the user confirmed without a pick.
         */
        void onImagesPicked(String... imagePaths);
    }
}
