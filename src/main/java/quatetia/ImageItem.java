/*
 * Mutable holder for one image: its file path, size, content Uri and a selected flag, each set
 * through a plain setter with no checks on any value.
 */
package quatetia;

import android.net.Uri;

public class ImageItem {

    private String path;

    private long size;
    private Uri uri;

    /**
     * Starts false until setSelected is called.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
