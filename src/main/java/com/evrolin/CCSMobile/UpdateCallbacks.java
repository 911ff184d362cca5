package com.evrolin.CCSMobile;

public interface UpdateCallbacks {
    void onCheckComplete();

    void onNoticeAcknowledged(boolean acked);

    void onDialogsDone();
}
