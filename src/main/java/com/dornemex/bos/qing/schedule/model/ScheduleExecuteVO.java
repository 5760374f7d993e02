package com.dornemex.bos.qing.schedule.model;

/**
 * One run of a scheduled job, as the resource centre lists it.
 */
public class ScheduleExecuteVO {
}
