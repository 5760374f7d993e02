package com.dornemex.bos.qing.resource.domain;

import java.util.Date;
import java.util.List;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

/**
 * What a module tells the platform's resource centre about the files and scheduled runs it owns.
 */
public interface IResInfoManagerDomain {

    /** Adds to sqlList the query of this module's files, and to searchTextList its parameters. */
    void buildFileUsageQuerySQL(String searchText, List<String> sqlList, List<String> searchTextList);

    void buildScheduleRecordQuerySQL(List<String> sqlList, List<Date> dateList);

    void processAllScheduleExecuteListQuerySQL(List<String> sqlList, List<Object> paramList, String searchText,
            Integer currentStatus, Integer currentScheduleType, Long startDateTimeStamp, Long endDateTimeStamp);

    /** Fills the source fields of a row from its concatenated info. */
    void handleConcatInfo(FileResourceVO fileResourceVO);

    List<FileResourceVO> findResourceFileListByUserId() throws AbstractQingIntegratedException, ResourceManagementException;

    List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin, Date dateMax)
            throws AbstractQingIntegratedException, ResourceManagementException;
}
