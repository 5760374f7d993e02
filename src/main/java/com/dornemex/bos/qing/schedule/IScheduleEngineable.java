package com.dornemex.bos.qing.schedule;

/**
 * A service that is handed the schedule engine before it is called.
 */
public interface IScheduleEngineable {

    void setScheduleEngine(IScheduleEngine scheduleEngine);
}
