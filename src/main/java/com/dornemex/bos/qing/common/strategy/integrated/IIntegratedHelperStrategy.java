/*
 * The host platform's answers to this server's questions about users and roles, permissions, forms
 * and entities, job ids and date formatting. Permission checks take the request's QingContext, and
 * most also take an app id. IntegratedRuntimeException is unchecked, since QingSessionUtil throws
 * it from a method that declares nothing. The throws clauses here therefore document failures
 * without forcing callers to catch them, and methods that have no clause may still throw it.
 */
package com.dornemex.bos.qing.common.strategy.integrated;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

/**
 * The platform's users, roles, permissions, forms and formats, as util.IntegratedHelper asks for them.
 */
public interface IIntegratedHelperStrategy extends ICustomStrategy {

    /**
     * Keyed by user id; each value holds "name" and "username".
     */
    Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) throws IntegratedRuntimeException;

    /**
     * Answers for one id; getUserNames and getUserNamesByUserIds take a list of ids in one call.
     */
    String getUserName(String userId) throws IntegratedRuntimeException;

    String getRoleName(String roleId) throws IntegratedRuntimeException;

    String getRoleNum(String roleId) throws IntegratedRuntimeException;

    /**
     * Takes the user id explicitly, unlike the overload with no arguments, which uses the current
     * context's user.
     */
    Set<String> getUserRoleIds(String userId) throws IntegratedRuntimeException;

    /**
     * The roles of the current context's user.
     */
    Set<String> getUserRoleIds() throws IntegratedRuntimeException;

    String getUserIdByName(String name) throws IntegratedRuntimeException;

    boolean isNormalUser(String userId) throws IntegratedRuntimeException;

    List<String> getUserIdsByRoleId(String roleId) throws IntegratedRuntimeException;

    List<String> getValidUserIds(List<String> userIds) throws IntegratedRuntimeException;

    List<String> getValidRoleIds(List<String> roleIds) throws IntegratedRuntimeException;

    List<String> getUserNames(List<String> userIds) throws IntegratedRuntimeException;

    /**
     * Declares no exception, unlike getUserNames, though an unchecked IntegratedRuntimeException
     * can still come out of it.
     */
    Map<String, String> getUserNamesByUserIds(List<String> userIds);

    boolean checkMapPermission(QingContext qingContext) throws IntegratedRuntimeException;

    boolean checkQingModelerPermission(QingContext qingContext);

    boolean checkQingModelerPresetPermission(QingContext qingContext);

    boolean checkQingMetricLibraryPermission(QingContext qingContext);

    boolean checkExtreportPermission(QingContext qingContext) throws IntegratedRuntimeException;

    boolean checkMacroPermission(QingContext qingContext) throws IntegratedRuntimeException;

    /**
     * The same macro check as the overload above, with an app id added.
     */
    boolean checkMacroPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException;

    boolean checkDBManagePermission(QingContext qingContext, String appId) throws IntegratedRuntimeException;

    boolean checkExtReportPresetManagePermission(QingContext qingContext) throws IntegratedRuntimeException;

    boolean checkImageLibraryPermission(QingContext qingContext, String appId);

    boolean checkImageLibraryPublicPermission(QingContext qingContext, String appId);

    boolean checkResourceStatisticsPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException;

    boolean checkAccessAnalysisPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException;

    String getPresetUserId();

    String getQingAdminRoleID();

    String queryFormDisplayName(String formId) throws IntegratedRuntimeException;

    String queryEntityFullPath(String formId) throws IntegratedRuntimeException;

    /**
     * Takes a collection of form ids at once, where the overload above takes one; unlike that
     * overload, it declares no exception.
     */
    Map<String, String> queryEntityFullPath(Collection<String> formIds);

    String getJobId(String userId);

    /**
     * Takes a list of user ids at once, where getJobId takes one.
     */
    List<String> getJobIds(List<String> userIds);

    boolean checkDBCenterPermission(String userId);

    boolean checkFontLibPermission(QingContext qingContext, String appId);

    boolean checkRptCreateRecordPermission(QingContext qingContext, String appId);

    boolean checkRptAccessRecordPermission(QingContext qingContext, String appId);

    String formatDateTime(Date date);

    Date convertToTimeZoneDate(String timeGMT, Date date);

    String formatDate(Date date);

    String formatTime(Date date);
}
