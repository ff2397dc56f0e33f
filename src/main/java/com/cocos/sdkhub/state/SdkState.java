package com.cocos.sdkhub.state;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkState {
    private int state = 0;

    public SdkState(String msg) throws JSONException {
        state = new JSONObject(msg).getInt("state");
    }

    public boolean isSuccess() {
        return state == 0;
    }

    public boolean isNormal() {
        switch (state) {
            case 101:
            case 102:
            case 103:
            case 104:
                return false;
            default:
                return true;
        }
    }
}
