/*
 * Collects macros and their database connections for export, then wraps them in a Meta XML node
 * with type macro and version 20210101. Macros are appended as given, while connections are
 * deduplicated by the source hash code of their DB source. toXml hands both lists to the Resources
 * instance before serializing, so only items added before the call appear in the returned element.
 */
package com.dornemex.bos.qing.macro.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageMeta {

    public final static String VERSION = "20210101";

    private static final String TYPE = "macro";

    private Resources resources = new Resources();

    private List<ExportMacro> macros = new ArrayList<>(10);

    private List<ExportDBConnInfo> dbConns = new ArrayList<>(10);

    /**
     * Keyed by source hash code; e.g. two connections whose DB sources share a hash keep only the
     * first one added.
     */
    private Map<String, ExportDBConnInfo> mapBetweenDBConnAndHashCode = new HashMap<>();

    public void addMacro(ExportMacro macro){
        macros.add(macro);
    }

    /**
     * HashMap accepts a null key, so all connections without a hash code share one entry and only
     * the first is kept.
     */
    public void addDBConn(ExportDBConnInfo dbConn) {
        String sourceHashCode = dbConn.getDbSource().getSourceHashCode();
        if(mapBetweenDBConnAndHashCode.get(sourceHashCode) == null) {
            dbConns.add(dbConn);
            mapBetweenDBConnAndHashCode.put(sourceHashCode, dbConn);
        }
    }

    /**
     * Every call rebuilds the XML from the current lists, so it can be called again after more
     * additions.
     */
    public IXmlElement toXml() {
        resources.setMacros(macros);
        resources.setDBConnInfos(dbConns);

        IXmlElement metaElement = XmlUtil.createNode("Meta");
        metaElement.setAttribute("type", TYPE);
        metaElement.setAttribute("version", VERSION);
        metaElement.addChild(resources.toXml());
        return metaElement;
    }
}
