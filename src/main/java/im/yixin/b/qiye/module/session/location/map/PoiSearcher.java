/*
 * Runs paged keyword searches for POIs through the AMap search SDK within the city given at
 * construction, 20 results per page. search builds a new query and starts an asynchronous request.
 * The SDK calls onPoiSearched, which passes the result to PoiResultCallback. buildResultList then
 * turns a page of PoiItems into PoiEntry rows, optionally with a selected row on top, and records
 * that row's title and snippet in selectedTitle and selectedSnippet.
 */
package im.yixin.b.qiye.module.session.location.map;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.poisearch.PoiSearch;

import im.yixin.b.qiye.module.session.location.model.PoiEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : POI搜索
 */

public final class PoiSearcher implements PoiSearch.OnPoiSearchListener {

    public interface PoiResultCallback {
        /**
         * POI搜索结果回调
         *
         * @param poiResult POI结果
         * @param statusCode 状态码
         */
        void onPoiResult(PoiResult poiResult, int statusCode);
    }

    public PoiSearch.Query query;
    private Context context;
    public PoiSearch poiSearch;
    public String city;
    public int pageNumber;

    public String selectedTitle;
    public String selectedSnippet;

    public PoiResultCallback callback;

    public PoiSearcher(Context context, String city) {
        this.context = context;
        this.city = city;
        // The city field is always passed as the third Query argument, here and in every later
        // search.
        query = new PoiSearch.Query("", "", city);
        query.setPageSize(20);// 设置每页最多返回多少条poiItem
        // The served search SDK refuses every call until the app reports its privacy terms shown and agreed.
        ServiceSettings.updatePrivacyShow(this.context, true, true);
        ServiceSettings.updatePrivacyAgree(this.context, true);
        try {
            // The empty initial query only serves to create the PoiSearch; search replaces it with
            // setQuery before every request.
            poiSearch = new PoiSearch(this.context, query);
        } catch (AMapException e) {
            // the search SDK declares its constructor as throwing
            throw new IllegalStateException(e);
        }
        poiSearch.setOnPoiSearchListener(this);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int statusCode) {
        if (callback != null) {
            callback.onPoiResult(poiResult, statusCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        //空
    }

    /**
     * Paging depends on the caller: a new keyword must be passed with firstSearch set to true, or
     * the page count keeps rising from the previous keyword.
     */
    public final void search(String text, boolean firstSearch) {
        if (TextUtils.isEmpty(text)) {
            // Empty or null text returns before pageNumber changes, so no request is sent and no
            // callback follows.
            return;
        }

        PoiSearch.Query query = new PoiSearch.Query(text, "", city);
        if (firstSearch) {
            // Example: search("cafe", true) asks for page 1, and two more calls with false ask for
            // pages 2 and 3.
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        query.setPageNum(pageNumber);
        query.setPageSize(20);
        poiSearch.setQuery(query);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Returns a new list with the selected row, if any, followed by one unflagged entry for each
     * result in order. When hasSelected is true and oldSelected is null, results must not be
     * empty.
     */
    public final List<PoiEntry> buildResultList(List<PoiItem> results, boolean hasSelected,
                                                PoiEntry oldSelected) {
        // The extra slot in the capacity leaves room for the selected row.
        List<PoiEntry> resultList = new ArrayList<>(results.size() + 1);
        //add selectedEntry
        if (hasSelected) {
            if (oldSelected == null) {
                PoiEntry entry = new PoiEntry();
                // The first result becomes the selected row with its detail hidden, and it also
                // appears again unflagged in the loop below. Example: three results give four
                // rows, and rows 0 and 1 share one PoiItem.
                PoiItem selectedPoi = results.get(0);
                entry.poiItem = selectedPoi;
                entry.hideDetail = true;
                entry.selected = true;
                resultList.add(entry);
                selectedTitle = entry.poiItem.getTitle();
                selectedSnippet = entry.poiItem.getSnippet();
            } else {
                // A previous selection stays at the top across pages. When hasSelected is false,
                // selectedTitle and selectedSnippet keep their earlier values.
                resultList.add(oldSelected);
                selectedTitle = oldSelected.poiItem.getTitle();
                selectedSnippet = oldSelected.poiItem.getSnippet();
            }
        }

        //add result item
        for (PoiItem item : results) {
            PoiEntry entry = new PoiEntry();
            entry.poiItem = item;
            resultList.add(entry);
        }
        return resultList;
    }
}
