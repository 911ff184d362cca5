/*
 * Three callbacks: clear the schedule, reload it with a flag for automatic checks, and share it.
 */
package com.evrolin.CCSMobile;

public interface UpdateCallbacks {
    void onScheduleCleared();

    void reloadSchedule(boolean isAutoCheck);

    void onShareSchedule();
}
