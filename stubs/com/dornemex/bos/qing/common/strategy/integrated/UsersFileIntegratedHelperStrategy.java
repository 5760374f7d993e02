// Stand-in for the platform's user/role/permission service: users and roles come from qing-users.properties.
package com.dornemex.bos.qing.common.strategy.integrated;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

/**
 * Users of the Qing admin role pass every permission check; other users pass none.
 */
public class UsersFileIntegratedHelperStrategy implements IIntegratedHelperStrategy {

    private final Properties props = new Properties();

    public UsersFileIntegratedHelperStrategy() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("qing-users.properties")) {
            if (in == null) {
                throw new IntegratedRuntimeException("qing-users.properties not found on the classpath");
            }
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IntegratedRuntimeException(e);
        }
    }

    /** [name, user name, role ids], or null for an unknown user. */
    private String[] user(String userId) {
        String value = props.getProperty("user." + userId);
        return value == null ? null : value.split(",", 3);
    }

    private String[] role(String roleId) {
        String value = props.getProperty("role." + roleId);
        return value == null ? null : value.split(",", 2);
    }

    private List<String> ids(String prefix) {
        List<String> ids = new ArrayList<String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                ids.add(key.substring(prefix.length()));
            }
        }
        return ids;
    }

    private boolean isAdmin(QingContext qingContext) {
        return qingContext != null && getUserRoleIds(qingContext.getUserId()).contains(getQingAdminRoleID());
    }

    @Override
    public Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) {
        Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
        for (Long userId : userIds) {
            String[] user = user(String.valueOf(userId));
            if (user != null) {
                Map<String, Object> names = new HashMap<String, Object>();
                names.put("name", user[0]);
                names.put("username", user[1]);
                result.put(String.valueOf(userId), names);
            }
        }
        return result;
    }

    @Override
    public String getUserName(String userId) {
        String[] user = user(userId);
        return user == null ? null : user[0];
    }

    @Override
    public String getRoleName(String roleId) {
        String[] role = role(roleId);
        return role == null ? null : role[1];
    }

    @Override
    public String getRoleNum(String roleId) {
        String[] role = role(roleId);
        return role == null ? null : role[0];
    }

    @Override
    public Set<String> getUserRoleIds(String userId) {
        String[] user = user(userId);
        if (user == null || user.length < 3 || user[2].trim().isEmpty()) {
            return Collections.emptySet();
        }
        return new LinkedHashSet<String>(Arrays.asList(user[2].trim().split("\\s*;\\s*")));
    }

    @Override
    public Set<String> getUserRoleIds() {
        QingContext current = QingContext.getCurrent();
        return current == null ? Collections.<String>emptySet() : getUserRoleIds(current.getUserId());
    }

    @Override
    public String getUserIdByName(String name) {
        for (String userId : ids("user.")) {
            if (user(userId)[1].equals(name)) {
                return userId;
            }
        }
        return null;
    }

    @Override
    public boolean isNormalUser(String userId) {
        return user(userId) != null;
    }

    @Override
    public List<String> getUserIdsByRoleId(String roleId) {
        List<String> result = new ArrayList<String>();
        for (String userId : ids("user.")) {
            if (getUserRoleIds(userId).contains(roleId)) {
                result.add(userId);
            }
        }
        return result;
    }

    @Override
    public List<String> getValidUserIds(List<String> userIds) {
        List<String> result = new ArrayList<String>();
        for (String userId : userIds) {
            if (user(userId) != null) {
                result.add(userId);
            }
        }
        return result;
    }

    @Override
    public List<String> getValidRoleIds(List<String> roleIds) {
        List<String> result = new ArrayList<String>();
        for (String roleId : roleIds) {
            if (role(roleId) != null) {
                result.add(roleId);
            }
        }
        return result;
    }

    @Override
    public List<String> getUserNames(List<String> userIds) {
        List<String> result = new ArrayList<String>();
        for (String userId : userIds) {
            result.add(getUserName(userId));
        }
        return result;
    }

    @Override
    public Map<String, String> getUserNamesByUserIds(List<String> userIds) {
        Map<String, String> result = new HashMap<String, String>();
        for (String userId : userIds) {
            result.put(userId, getUserName(userId));
        }
        return result;
    }

    @Override
    public boolean checkMapPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkQingModelerPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkQingModelerPresetPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkQingMetricLibraryPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkExtreportPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkMacroPermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkMacroPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkDBManagePermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkExtReportPresetManagePermission(QingContext qingContext) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkImageLibraryPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkImageLibraryPublicPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkResourceStatisticsPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkAccessAnalysisPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public String getPresetUserId() {
        return props.getProperty("presetUserId");
    }

    @Override
    public String getQingAdminRoleID() {
        return props.getProperty("qingAdminRoleId");
    }

    @Override
    public String queryFormDisplayName(String formId) {
        return null;
    }

    @Override
    public String queryEntityFullPath(String formId) {
        return null;
    }

    @Override
    public Map<String, String> queryEntityFullPath(Collection<String> formIds) {
        return new HashMap<String, String>();
    }

    @Override
    public String getJobId(String userId) {
        return null;
    }

    @Override
    public List<String> getJobIds(List<String> userIds) {
        return new ArrayList<String>();
    }

    @Override
    public boolean checkDBCenterPermission(String userId) {
        return getUserRoleIds(userId).contains(getQingAdminRoleID());
    }

    @Override
    public boolean checkFontLibPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkRptCreateRecordPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public boolean checkRptAccessRecordPermission(QingContext qingContext, String appId) {
        return isAdmin(qingContext);
    }

    @Override
    public String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * The wall-clock time in the zone timeGMT (e.g. "GMT+08:00"), as a Date of this server's zone.
     */
    @Override
    public Date convertToTimeZoneDate(String timeGMT, Date date) {
        long time = date.getTime();
        return new Date(time + TimeZone.getTimeZone(timeGMT).getOffset(time) - TimeZone.getDefault().getOffset(time));
    }

    @Override
    public String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Override
    public String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }
}
