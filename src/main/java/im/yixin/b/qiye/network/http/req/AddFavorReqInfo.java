package im.yixin.b.qiye.network.http.req;

import im.yixin.b.qiye.module.favor.model.FavorModel;

import java.util.ArrayList;

/**
 * The favorites to add; sent as a JSON array of FavorModel, the form in which a stored background
 * request is parsed back.
 */
public class AddFavorReqInfo extends ArrayList<FavorModel> {
}
