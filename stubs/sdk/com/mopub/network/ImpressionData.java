// Stand-in for the MoPub SDK's ImpressionData: the JSON that describes one ad impression.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String mJson;

    public ImpressionData(String json) {
        mJson = json;
    }

    public JSONObject getJsonRepresentation() {
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
