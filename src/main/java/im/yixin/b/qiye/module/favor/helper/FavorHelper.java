package im.yixin.b.qiye.module.favor.helper;

public class FavorHelper {
}
