/*
 * Turns a JSON text's "month" array into CommonMonthEnttiy items, copying each element's "value"
 * into id and its "name" into name.
 */
package cn.milevio.qujingdata.api.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonMonthEnttiy extends BaseEntity {

    private String id;
    private String name;

    /**
     * Malformed JSON makes the constructor throw to the caller. A missing "month" gives null from
     * optJSONArray, and the length() call on it then throws inside the try, so an empty list is
     * returned. A non-object element stops the loop but keeps the items added before it, and keys
     * missing from an element become empty strings through optString.
     */
    public List<CommonMonthEnttiy> getListEntity(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        List<CommonMonthEnttiy> month = new ArrayList<>();
        try {
            JSONArray arrayMonth = obj.optJSONArray("month");
            for (int i = 0; i < arrayMonth.length(); i++) {
                obj = (JSONObject) arrayMonth.get(i);
                CommonMonthEnttiy m = new CommonMonthEnttiy();
                m.setId(obj.optString("value"));
                m.setName(obj.optString("name"));
                month.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
