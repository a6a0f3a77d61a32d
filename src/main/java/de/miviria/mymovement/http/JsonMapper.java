/*
 * Converts JSON from the service into model objects and model objects back into JSON, mostly by
 * handing off to AppUtils helpers. parseObject chooses a parser from the object's "class" field,
 * and parseList applies it to every JSON object in an array, so a search result's nested list is
 * parsed through the same path.
 */
package de.miviria.mymovement.http;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.database.Record;
import de.miviria.mymovement.model2.NamedGroup;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {

    public NamedGroup parseSearchResult(JSONObject json) throws JSONException {
        String type = json.getString("type");
        List<Record> list = parseList(json.getJSONArray("list"), Record.class);
        return new NamedGroup(type, list);
    }

    /**
     * toClass only fixes the generic type; no runtime check happens here.
     */
    public <T> T cast(Object object, Class<T> toClass) {
        return (T)object;
    }

    /**
     * An unknown "class" value returns null, and a missing "class" key throws JSONException.
     * toClass is not consulted, so the caller's type must match what the "class" value yields.
     */
    public <T> T parseObject(JSONObject json, Class<T> toClass) throws JSONException {
        T result = null;
        switch(json.getString("class")) {
            case "user":
                result = (T) AppUtils.parseSummary(json);
                break;
            case "route":
                result = (T) AppUtils.parseMovement(json);
                break;
            case "label":
                result = (T) AppUtils.parseLabel(json);
                break;
            case "asset":
                result = (T) AppUtils.parseImage(json);
                break;
            case "result_container":
                result = (T) parseSearchResult(json);
                break;
        }
        return result;
    }

    public <T> List<T> parseList(JSONArray array, Class<T> toClass) throws JSONException {
        return parseList(array, toClass, false);
    }

    /**
     * JSON objects go through parseObject, while other items such as strings or numbers are added
     * as they are; the result keeps the array's order and length.
     */
    public <T> List<T> parseList(JSONArray array, Class<T> toClass, boolean lazy) throws JSONException {
        List<T> list = new ArrayList<T>();
        Object item;
        for(int i = 0; i < array.length(); ++i) {
            item = array.opt(i);
            if(item instanceof JSONObject) {
                list.add(parseObject(((JSONObject)item), toClass));
            } else {
                list.add(cast(item, toClass));
            }
        }
        return list;
    }

    public JSONObject toLabelJson(Tour label) throws JSONException {
        return AppUtils.labelToJson(label);
    }

    public JSONObject toRouteJson(Route route, boolean trimmed) throws JSONException {
        return AppUtils.movementToJson(route, trimmed);
    }

}
