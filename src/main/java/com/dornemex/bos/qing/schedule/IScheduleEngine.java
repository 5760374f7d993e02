package com.dornemex.bos.qing.schedule;

/**
 * The platform's schedule engine, handed to the services that plan scheduled work.
 */
public interface IScheduleEngine {
}
