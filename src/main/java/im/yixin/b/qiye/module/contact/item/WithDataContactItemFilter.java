/*
 * A contact filter that also exposes an arbitrary extra object.
 */
package im.yixin.b.qiye.module.contact.item;

public interface WithDataContactItemFilter extends ContactItemFilter {

    Object getExtra();
}
