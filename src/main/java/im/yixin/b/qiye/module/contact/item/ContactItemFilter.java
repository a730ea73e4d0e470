package im.yixin.b.qiye.module.contact.item;

import java.io.Serializable;

/**
 * 数据过滤器
 */
public interface ContactItemFilter extends Serializable {

    /**
     * @param c 数据
     * @return true表示过滤，false则相反
     */
    boolean filter(BaseContactItem c);

}
