/*
 * Wraps a generic data record describing one tab and copies display settings from its JSON payload
 * into named values, renaming the icon and order fields along the way. Tag, view type and data
 * type come from the source record's k1, k2 and k3 values, and position comes from sort. equals
 * and hashCode both use the tag alone, so two objects with the same tag act as the same map key or
 * set member whatever their other values.
 */
package com.pelrivo.android.paloma.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigDataObject extends BaseDataObject {
    private static final String TAG = TabConfigDataObject.class.getSimpleName();

    public TabConfigDataObject(BaseDataObject data) {
        super(data.getId(), data.getParent(), data.getChildren(), data.getValues());

        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                // check fields
                if (jsonObject.has("title"))
                    addValue("title", jsonObject.getString("title"));
                if (jsonObject.has("title2"))
                    addValue("title2", jsonObject.getString("title2"));
                if (jsonObject.has("header"))
                    addValue("header", jsonObject.getString("header"));
                if (jsonObject.has("header2"))
                    addValue("header2", jsonObject.getString("header2"));
                if (jsonObject.has("hideNavigation"))
                    addValue("hideNavigation", jsonObject.getString("hideNavigation"));
                if (jsonObject.has("reloadEveryView"))
                    addValue("reloadEveryView", jsonObject.getString("reloadEveryView"));

                // Icon fields are stored under new names: tabpic and tabpica become
                // tabicon_unselected and tabicon_selected, and tabpictab2 and tabpictab2a become
                // the tab variants. The getters below read only the new names.
                if (jsonObject.has("tabpic"))
                    addValue("tabicon_unselected", jsonObject.getString("tabpic"));
                if (jsonObject.has("tabpica"))
                    addValue("tabicon_selected", jsonObject.getString("tabpica"));
                if (jsonObject.has("tabpictab2"))
                    addValue("tabicon_tab_unselected", jsonObject.getString("tabpictab2"));
                if (jsonObject.has("tabpictab2a"))
                    addValue("tabicon_tab_selected", jsonObject.getString("tabpictab2a"));

                // The payload's order field is stored as order_by.
                if (jsonObject.has("order"))
                    addValue("order_by", jsonObject.getString("order"));

                if (jsonObject.has("openExtern"))
                    addValue("openExtern", jsonObject.getString("openExtern"));

            } catch (JSONException e) {
                // A malformed payload only logs a warning, and the object keeps just the values
                // copied from the source record.
                Log.w(TAG, "can't convert: " + payload);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof TabConfigDataObject)) {
            return false;
        }
        TabConfigDataObject ssi = (TabConfigDataObject) o;
        return getTag().equals(ssi.getTag());
    }

    // the tabs tag
    public String getTag() {
        return getValue("k1");
    }

    // the view type (e.g. weekprogram and such)
    public String getViewType() {
        return getValue("k2");
    }

    // data type
    public String getDataType() {
        return getValue("k3");
    }

    public String getK4() {
        return getValue("k4");
    }

    public Integer getPosition() {
        // -1 marks a sort value that is missing or not an integer: sort 3 gives 3, while sort x
        // gives -1 after an error log.
        Integer result = -1;

        try {
            result = Integer.valueOf(getValue("sort"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    // title
    public String getTitle() {
        return getValue("title");
    }

    // second title (German)
    public String getTitleDE() {
        return getValue("title2");
    }

    // header
    public String getHeader() {
        return getValue("header");
    }

    // header2
    public String getHeader2() {
        return getValue("header2");
    }

    // icon
    public String getTabIconUnselected() {
        return getValue("tabicon_unselected");
    }

    public String getTabIconSelected() {
        return getValue("tabicon_selected");
    }

    public String getTabIconTabUnselected() {
        return getValue("tabicon_tab_unselected");
    }

    public String getTabIconTabSelected() {
        return getValue("tabicon_tab_selected");
    }

    public boolean hasTabIcon() {
        // Both icons are needed, and a missing, empty or whitespace-only one makes this false.
        return StringUtils.isNotBlank(getTabIconUnselected()) && StringUtils.isNotBlank(getTabIconSelected());
    }

    // should we hide the navigation header
    public String getHideNavigation() {
        return getValue("hideNavigation");
    }

    public boolean hasHideNavigation() {
        // Any non-empty value counts, so a stored 0 still returns true, and the same holds for
        // hasReloadEveryView.
        return StringUtils.isNotEmpty(getHideNavigation());
    }

    // force to reload every view
    public String getReloadEveryView() {
        return getValue("reloadEveryView");
    }

    public boolean hasReloadEveryView() {
        return StringUtils.isNotEmpty(getReloadEveryView());
    }

    // order by
    public String getOrderBy() {
        return getValue("order_by");
    }

    public boolean hasOrderBy() {
        // Only null counts as absent here, so an empty order_by still returns true, unlike the
        // isNotEmpty checks above.
        return getOrderBy() != null;
    }

    // should be open in extern browser
    public boolean openExtern() {
        boolean result = false;

        String isOpenExtern = getValue("openExtern");
        // Only exactly 1 opens externally, while true, yes or a missing value give false.
        result = (StringUtils.isNotEmpty(isOpenExtern) && isOpenExtern.equals("1"));

        return result;
    }

    @Override
    public int hashCode() {
        return getTag().hashCode();
    }

    @Override
    public String toString() {
        // With tag t1, sort 2, view list, title News and data type news this gives [t1/2]
        // list/News/news. A bad sort shows as -1 and logs an error.
        return "[" + getTag() + "/" + getPosition() + "] " + getViewType() + "/" + getTitle() + "/" + getDataType();
    }
}
