/*
 * Holds the data array parsed from an update response.
 */
package cn.milevio.qujingdata.widget.greendao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新接口的返回，data为版本信息的JSONArray
 */
public class UpdateAPKEntity {

    private Object data;

    public UpdateAPKEntity getModel(String json) throws JSONException {
        UpdateAPKEntity model = new UpdateAPKEntity();
        // Throws JSONException when the text isn't a JSON object, or when data is missing or not
        // an array.
        model.data = new JSONObject(json).getJSONArray("data");
        return model;
    }

    public Object getData() {
        return data;
    }
}
