/*
 * Fetches the category tree for a category id from the server, asking for its entries expanded and
 * passing an empty JSON filter. It reports the parsed list or a failure through a callback.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCategory;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpCategoryModel extends PvpBaseModel {

    private ArrayList<PvpCategory> categoryTree = null;

    public PvpCategoryModel() {
        super();
    }

    @Background
    public void getCategoryTree(String categoryId, PvpCategoryModelCallback callback) {
        try {
            ArrayList<PvpCategory> categoryList = this.categoryTree;

            // A request is made only while categoryTree is null; otherwise that list goes to the
            // callback as it is.
            if (categoryList == null) {
                // The path is "categorytree/" plus the id, so id 7 gives "categorytree/7". The
                // list is read from the "data" member of the answer.
                categoryList = PvpCategory.parseListFromJsonNode(restService.getExpand("categorytree/" + categoryId, filter(), expand()).get("data"));
            }

            if (callback != null) {
                callback.categoryRequestSuccess(categoryList);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.categoryRequestFail();
            }
        }
    }

    public String expand() {
        return "entries";
    }

    public String filter() {
        return new JSONObject().toString();
    }


}
