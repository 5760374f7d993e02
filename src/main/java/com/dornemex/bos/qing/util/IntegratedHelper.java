/*
 * Static facade over whatever IIntegratedHelperStrategy the CustomStrategyRegistrar holds. Each
 * public method looks up the strategy through newInstance on every call and forwards its arguments
 * and result unchanged. The calls cover user and role lookups, per-feature permission checks, form
 * names and paths, job ids, and date formatting. The only logic of its own is in the role checks:
 * the isInRole overloads fetch a role-id set and test membership, and the admin-role checks
 * combine that with getQingAdminRoleID. Nothing is cached, so a strategy registered or replaced at
 * runtime answers the next call.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 中间层服务调用工具类
 */
public class IntegratedHelper {

    /**
     * The registrar is keyed by the interface class and its result is cast to that interface, so
     * whatever is registered under that key must implement IIntegratedHelperStrategy.
     */
    private static IIntegratedHelperStrategy newInstance()
    {
        return (IIntegratedHelperStrategy) CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
    }

    /**
     * Passes the whole id list in one call; the shape of the nested map is defined by the
     * strategy.
     */
    public static Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserAndName(userIds);
    }

    /**
     * Single-user lookup; ids travel as strings here but as Long in getUserAndName.
     */
    public static String getUserName(String userId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserName(userId);
    }

    public static String getRoleName(String roleId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getRoleName(roleId);
    }
    
    public static String getRoleNum(String roleId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getRoleNum(roleId);
    }

    /**
     * Role ids for a given user; isInRole(String, String) depends on this and treats a null result
     * as holding no roles.
     */
    public static Set<String> getUserRoleIds(String userId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserRoleIds(userId);
    }

    /**
     * No-argument form used by isInRole(String), and through it by isCurrentUserInQingAdminRole;
     * which user it resolves is left to the strategy.
     */
    public static Set<String> getUserRoleIds() throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserRoleIds();
    }

    public static String getUserIdByName(String name) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserIdByName(name);
    }

    public static boolean isNormalUser(String userId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.isNormalUser(userId);
    }

    public static List<String> getUserIdsByRoleId(String roleId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserIdsByRoleId(roleId);
    }

    /**
     * Filter-style call: the strategy receives the whole list, and its returned list is passed
     * back as is, with no checking here.
     */
    public static List<String> getValidUserIds(List<String> userIds) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getValidUserIds(userIds);
    }

    public static List<String> getValidRoleIds(List<String> roleIds) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getValidRoleIds(roleIds);
    }

    /**
     * Two forms of the same lookup: this one returns a list, getUserNamesByUserIds returns a map;
     * only the list form declares IntegratedRuntimeException.
     */
    public static List<String> getUserNames(List<String> userIds) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserNames(userIds);
    }

    public static Map<String, String> getUserNamesByUserIds(List<String> userIds) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getUserNamesByUserIds(userIds);
    }

    /**
     * Feature permission checks from here on take the request's QingContext, some also an app id,
     * and return the strategy's verdict unchanged.
     */
    public static boolean checkMapPermission(QingContext qingContext) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkMapPermission(qingContext);
    }
    
    public static boolean checkQingModelerPermission(QingContext qingContext) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkQingModelerPermission(qingContext);
    }
    
    public static boolean checkQingModelerPresetPermission(QingContext qingContext) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkQingModelerPresetPermission(qingContext);
    }
    
    public static boolean checkQingMetricLibraryPermission(QingContext qingContext) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkQingMetricLibraryPermission(qingContext);
    }
    
    public static boolean checkExtreportPermission(QingContext qingContext) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkExtreportPermission(qingContext);
    }
    
    public static boolean checkMacroPermission(QingContext qingContext) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkMacroPermission(qingContext);
    }

    /**
     * Overload that also passes an app id to the strategy's two-argument macro check.
     */
    public static boolean checkMacroPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkMacroPermission(qingContext, appId);
    }

    public static boolean checkDBManagePermission(QingContext qingContext, String appId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkDBManagePermission(qingContext, appId);
    }

    public static boolean checkExtReportPresetManagePermission(QingContext qingContext) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkExtReportPresetManagePermission(qingContext);
    }
    
    public static boolean checkImageLibraryPermission(QingContext qingContext, String appId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkImageLibraryPermission(qingContext, appId);
    }
    
    public static boolean checkImageLibraryPublicPermission(QingContext qingContext , String appId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkImageLibraryPublicPermission(qingContext, appId);
    }
    
    public static boolean checkResourceStatisticsPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkResourceStatisticsPermission(qingContext, appId);
    }
    
    public static boolean checkAccessAnalysisPermission(QingContext qingContext, String appId) throws IntegratedRuntimeException {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkAccessAnalysisPermission(qingContext, appId);
    }

    /**
     * Returns false when the strategy returns null, so a missing role set reads as not in role
     * instead of failing.
     */
    public static boolean isInRole(String checkRoleId) throws IntegratedRuntimeException {
        boolean isInRole = false;
        Set<String> roleIds = IntegratedHelper.getUserRoleIds();
        if (roleIds != null) {
            isInRole = roleIds.contains(checkRoleId);
        }
        return isInRole;
    }

    /**
     * Same null rule as the overload above, for a named user instead of the no-argument lookup.
     */
    public static boolean isInRole(String checkRoleId, String userId) throws IntegratedRuntimeException {
        boolean isInRole = false;
        Set<String> roleIds = IntegratedHelper.getUserRoleIds(userId);
        if (roleIds != null) {
            isInRole = roleIds.contains(checkRoleId);
        }
        return isInRole;
    }
    /**
     * 判断当前用户是否是轻云报表管理员的角色
     */
    public static boolean isCurrentUserInQingAdminRole() throws IntegratedRuntimeException {
        // Makes two strategy calls: one for the admin role id, then one for the current user's
        // role set, compared with Set.contains.
        return isInRole(IntegratedHelper.getQingAdminRoleID());
    }
    /**
     * 判断指定用户Id是否是轻云报表管理员的角色
     */
    public static boolean isUserInQingAdminRole(String userId) throws IntegratedRuntimeException {
        return isInRole(IntegratedHelper.getQingAdminRoleID(), userId);
    }
    
    public static String getPresetUserId(){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getPresetUserId();
    }
    
    /**
     * Used by both admin-role checks above, so the id the strategy returns decides who counts as
     * an admin.
     */
    public static String getQingAdminRoleID() {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getQingAdminRoleID();
    }
    
    public static String queryFormDisplayName(String formId) throws IntegratedRuntimeException{
        IIntegratedHelperStrategy instance = newInstance();
        return instance.queryFormDisplayName(formId);
    }
    
    /**
     * The public name says form, but the strategy call is queryEntityFullPath; the Collection
     * overload below passes all ids in one call and returns the strategy's map.
     */
    public static String queryFormFullPath(String formId) throws IntegratedRuntimeException{
        IIntegratedHelperStrategy instance = newInstance();
        return instance.queryEntityFullPath(formId);
    }
    
    public static Map<String, String> queryFormFullPath(Collection<String> formIds){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.queryEntityFullPath(formIds);
    }
    
    public static String getJobId(String userId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getJobId(userId);
    }
    
    /**
     * Whether the returned list lines up with the input order is up to the strategy.
     */
    public static List<String> getJobIds(List<String> userIds){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.getJobIds(userIds);
    }
    
    public static boolean checkDBCenterPermission(String userId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkDBCenterPermission(userId);
    }
    
    public static boolean checkFontLibPermission(QingContext qingContext , String appId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkFontLibPermission(qingContext,appId);
    }
    
    public static boolean checkRptCreateRecordPermission(QingContext qingContext , String appId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkRptCreateRecordPermission(qingContext,appId);
    }
    
    public static boolean checkRptAccessRecordPermission(QingContext qingContext , String appId){
        IIntegratedHelperStrategy instance = newInstance();
        return instance.checkRptAccessRecordPermission(qingContext,appId);
    }
    
    /**
     * Date helpers leave formatting and time-zone conversion to the strategy, so format patterns
     * and zones are set there, not here.
     */
    public static String formatDateTime(Date date) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.formatDateTime(date);
    }
    
    /**
     * The string argument is handed straight through as the strategy's time-zone value.
     */
    public static Date convertToTimeZoneDate(String timeGMT,Date date) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.convertToTimeZoneDate(timeGMT,date);
    }
    
    public static String formatDate(Date date) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.formatDate(date);
    }
    
    public static String formatTime(Date date) {
        IIntegratedHelperStrategy instance = newInstance();
        return instance.formatTime(date);
    }

}
