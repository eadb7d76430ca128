/*
 * Turns a JSON text's "year" array into CommonYearsEnttiy items, copying each element's "value"
 * into id and its "name" into name.
 */
package cn.milevio.qujingdata.api.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonYearsEnttiy extends BaseEntity {

    private String id;
    private String name;

    /**
     * Malformed JSON makes the constructor throw to the caller. If "year" is missing or not an
     * array, getJSONArray throws JSONException, which is caught here, so an empty list is
     * returned. A non-object element stops the loop but keeps the earlier items, and keys missing
     * from an element become empty strings.
     */
    public List<CommonYearsEnttiy> getListEntity(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        List<CommonYearsEnttiy> year = new ArrayList<>();
        try {
            JSONArray arrayYear = obj.getJSONArray("year");
            for (int i = 0; i < arrayYear.length(); i++) {
                obj = (JSONObject) arrayYear.get(i);
                CommonYearsEnttiy y = new CommonYearsEnttiy();
                y.setId(obj.optString("value"));
                y.setName(obj.optString("name"));
                year.add(y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return year;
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
