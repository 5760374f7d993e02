/*
 * Reads every qing-jdbc-driver.xml at the fixed resource path across the class path, once at class
 * initialization. For each Driver key it records the URLs of that driver's jar files.
 * JDBCDriverManage looks these up through getJDBCDriverJarFiles to build an isolated class loader.
 * A key missing from every config yields null there, which leads callers to the default class
 * loader.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDBCDriverConfig {
	private static final String JDBC_DRIVER_CONFIG_FILE_PATH = "META-INF/qing-jdbc-driver/qing-jdbc-driver.xml";
    /**
     * Written only during static initialization and only read afterwards.
     */
    private static final Map<String, URL[]> JDBC_DRIVER_JARFILES = new HashMap<String, URL[]>();
    
    static {
    	loadJDBCDriverConfig();
    }
    
    private JDBCDriverConfig() {
    	
    }

    private static void loadJDBCDriverConfig() {
    	ClassLoader classLoader = getClassLoader(JDBCDriverConfig.class);
        Enumeration<URL> urls = null;
        try {
            // getResources returns every match, so several jars on the class path can each
            // contribute a config file.
            urls = classLoader.getResources(JDBC_DRIVER_CONFIG_FILE_PATH);
        } catch (IOException e) {
        	LogUtil.error("load JDBC Driver Config failed:" + JDBC_DRIVER_CONFIG_FILE_PATH, e);
            return;
        }
        if (null != urls) {
            while (urls.hasMoreElements()) {
                URL extensionUrl = urls.nextElement();
                try {
                	// Failures are caught per file, so one unreadable config does not stop the
                	// others from loading.
                	loadJDBCDriverConfig(extensionUrl);
                } catch (Exception e) {
                	LogUtil.error("load JDBC Driver Config failed:"
                            + extensionUrl.toString(), e);
                }
            }
        }
    }
    
    private static void loadJDBCDriverConfig(URL configUrl) throws Exception {
    	InputStream inputStream = null;
    	try {
    		inputStream = configUrl.openStream();
    		IXmlElement rootElement = XmlUtil.loadRootElement(inputStream);
    		List<IXmlElement> drivers = rootElement.searchChildren("Driver");
    		if (drivers != null) {
    			for (IXmlElement driver : drivers) {
    				String key = driver.getAttribute("key");
    				IXmlElement jarFiles = driver.getChild("JarFiles");
    				List<IXmlElement> jarFileList = jarFiles.searchChildren("JarFile");
    				if (jarFileList != null) {
    					List<URL> urlArrayList = new ArrayList<URL>(jarFileList.size());
    					for (IXmlElement jarFile : jarFileList) {
    						String jarFilePath = jarFile.getText();
    						// jar路径相对于配置文件所在位置解析
    						URL jarFileURL = new URL(configUrl, jarFilePath);
    						urlArrayList.add(jarFileURL);
    					}
    					
    					URL[] urls = new URL[urlArrayList.size()];
    					urlArrayList.toArray(urls);
    					// The first file to define a key wins. A later duplicate is logged and
    					// ignored, so the result follows the order of getResources.
    					if (!JDBC_DRIVER_JARFILES.containsKey(key)) {
    						JDBC_DRIVER_JARFILES.put(key, urls);
    					} else {
    						LogUtil.warn("load JDBC Driver Config Repeated:" + key + "in " + configUrl.toString());
    					}
    				}
    			}
    		}
    	} finally {
    		CloseUtil.close(inputStream);
    	}
    }
	
    /**
     * Falls back to the thread context loader and then the system loader when the class reports no
     * loader, as bootstrap-loaded classes do.
     */
    private static ClassLoader getClassLoader(Class<?> interfaceClass) {
        ClassLoader cl = interfaceClass.getClassLoader();
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                cl = ClassLoader.getSystemClassLoader();
            }
        }
        return cl;
    }
    
    public static URL[] getJDBCDriverJarFiles(String jdbcDriverKey) {
    	return JDBC_DRIVER_JARFILES.get(jdbcDriverKey);
    }
}
