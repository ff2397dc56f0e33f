package com.cocos.sdkhub.state;

public class SdkState {
    private int state = 0;

    public SdkState(String msg) {
        state = 0;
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
