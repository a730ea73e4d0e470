package im.yixin.b.qiye.module.teamsns.model;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An image being shown, picked or uploaded: where it is (a local path or an http address), its
 * address after upload, size and type, its place in a list and whether the user selected it. The
 * thumbnail bitmap stays in memory only.
 */
public class ResImage implements Serializable {

    private static final long serialVersionUID = -6951283911286426367L;

    private String path;
    private String url;
    private int w;
    private int h;
    private String mime;
    private int position;
    public boolean selected;
    private transient Bitmap bitmap;

    /**
     * One image per path or address, in order.
     */
    public static ArrayList<ResImage> convertToList(List<String> paths) {
        ArrayList<ResImage> list = new ArrayList<ResImage>();
        if (paths == null) {
            return list;
        }
        for (int i = 0; i < paths.size(); i++) {
            ResImage image = new ResImage();
            image.setPath(paths.get(i));
            image.setPosition(i);
            list.add(image);
        }
        return list;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * The type set on the image, or the one its path's extension names (image/jpeg when unknown).
     */
    public String getMime() {
        if (mime != null) {
            return mime;
        }
        String ext = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            if (dot > slash && dot >= 0) {
                ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "image/jpeg";
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
