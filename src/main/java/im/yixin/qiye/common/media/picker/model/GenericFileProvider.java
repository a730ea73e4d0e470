/*
 * Subclasses the support FileProvider unchanged and adds no behavior of its own.
 */
package im.yixin.qiye.common.media.picker.model;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
